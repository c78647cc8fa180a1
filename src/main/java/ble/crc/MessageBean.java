/*
 * Builds and verifies one framed message: head byte, command, sequence number, little-endian
 * length, state, optional parameter bytes, a CRC8 checksum and the tail byte. toBytes writes the
 * frame and stores the checksum it computes. check rebuilds the same bytes up to the checksum and
 * compares their CRC with the checksum already held, which is how a parsed frame is validated. The
 * boolean argument of both selects a four-byte sequence number instead of a two-byte one.
 */
package ble.crc;

import ble.BleLogUtil;
import ble.Tool;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MessageBean {
	public static final byte MSG_HEAD = 0x5b;
	public static final byte MSG_TAIL = 0x5d;

	public boolean head = false;
	public int seq = 0;
	public short msgLength;
	public byte state = 0;
	public byte checksum;
	public byte cmd;
	public byte[] param;

	public MessageBean() {
	}

	public MessageBean(byte cmd, int seq, byte[] param) {
		this.cmd = cmd;
		this.seq = seq;
		this.param = param;
		// The 9 counts every byte except the parameters when the sequence number takes two bytes:
		// head, command, seq 2, length 2, state, checksum and tail. Three parameter bytes
		// therefore give 12.
		this.msgLength = (short) (null != param ? (0x9 + param.length) : 0x9);
	}

	public MessageBean(byte cmd, int seq, byte[] param, byte state) {
		this.cmd = cmd;
		this.seq = seq;
		this.param = param;
		this.msgLength = (short) (null != param ? (0x9 + param.length) : 0x9);
		this.state = state;
	}

	public byte[] byShort(final short x) {
		final ByteBuffer bb = ByteBuffer.allocate(2).order(
				ByteOrder.LITTLE_ENDIAN);
		bb.putShort(x);
		return bb.array();
	}

	public byte[] byInt(final int i) {
		final ByteBuffer bb = ByteBuffer.allocate(4).order(
				ByteOrder.LITTLE_ENDIAN);
		bb.putInt(i);
		return bb.array();
	}

	/*
	 * msgHead,cmdID,seq,msgLength,state,data,checksum,MSG_TAIL;
	 */
	public byte[] toBytes(boolean b) {
		// With true the frame's length counts 2 more bytes; the stored msgLength is left as it is.
		short msgLength = (short) (b ? this.msgLength + 2 : this.msgLength); // seq 字节长度
		BleLogUtil.d("write", toString());
		Tool out = Tool.getIntance(msgLength);
		out.write(MSG_HEAD);
		out.write(cmd);
		try {
			if (b)
				out.write(this.byInt(seq));
			else
				out.write(this.byShort((short) seq));
			out.write(byShort(msgLength));
			out.write(state);
			if (null != param)
				out.write(param);
			// The CRC skips the head and covers msgLength - 3 bytes, from the command through the
			// parameters. For a length of 12 that is 9 bytes, which leaves out the checksum and
			// the tail.
			checksum = CRC8.calcCrc8(out.getBuffer(), 1, msgLength - 3);
			out.write(checksum);
			out.write(MSG_TAIL);
		} catch (Throwable e) {
		}
		return out.getBuffer();
	}

	public boolean check(boolean b) {
		Tool out = Tool.getIntance(msgLength);
		out.write(MSG_HEAD);
		out.write(cmd);
		try {
			if (b)
				out.write(this.byInt(seq));
			else
				out.write(this.byShort(((short) seq)));
			out.write(byShort(msgLength));
			out.write(state);
			if (null != param)
				out.write(param);
			byte b2 = CRC8.calcCrc8(out.getBuffer(), 1, msgLength - 3);
			return checksum == b2;
		} catch (Throwable e) {
		}
		return false;
	}

	public void close() {
	}

	@Override
	public String toString() {
		return "MessageBean [cmd=" + cmd + ", seq=" + seq + ", msgLength="
				+ msgLength + ", state=" + state + ", checksum=" + checksum
				+ "]";
	}

}

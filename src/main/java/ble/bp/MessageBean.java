/*
 * Models one protocol frame: '[' then cmd, then seq and msgLength as little-endian shorts, then
 * state, optional param, a CRC8 checksum and ']'. toBytes builds the outgoing bytes and fills in
 * checksum, while check tests a received frame's checksum against its fields.
 */
package ble.bp;

import ble.Tool;
import ble.crc.CRC8;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MessageBean {
    public static final byte MSG_HEAD = (byte)'[';
    public static final byte MSG_TAIL = (byte)']';
	
    /*消息体头*/
    public boolean head = false;
    /*命令*/
    public byte cmd;
    /*顺序: 默认从0开始*/
    public short seq = 0x00;
    
    /*
     * 整个消息长度: 固定9个字节加上param的长度
     * */
    public short msgLength;
    public byte state = 0;
    
    /*
     * 校验码，CRC8(cmd+seq+msgLength+state[,param])
     * */
    public byte checksum;

    /*消息参数*/
    public byte[] param;
  
    public MessageBean() {
    }


    public MessageBean(byte cmd, byte[] param) {
    	this(cmd,(short)0,param,(byte)0);
    }
    
    public MessageBean(byte cmd, short s, byte[] param) {
    	this(cmd,s,param,(byte)0);
    }
    
    /**
     * msgLength counts 9 fixed bytes plus the parameter, e.g. a 1-byte param gives 10.
     */
    public MessageBean(byte cmd, short s,byte[] param, byte state) {
        this.cmd = cmd;
        this.seq = s;
        this.param = param;
        this.msgLength = (short) (param != null ? 9 + param.length : 9);
        this.state = state;
    }
    
    public byte[] byShort(short d) {
    	ByteBuffer b = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
    	b.putShort(d);
    	return b.array();
    }
   
    public byte[] toBytes(){
    	Tool s = Tool.getIntance(msgLength);
    	s.write(MSG_HEAD);
    	s.write(cmd);
    	try {
			s.write(byShort(seq));
			s.write(byShort(msgLength));
			s.write(state);
			if (param != null)
				s.write(this.param);

			// The CRC skips the head byte and covers msgLength - 3 bytes, from cmd through param;
			// a 10-byte frame has 7 covered bytes.
			checksum = CRC8.calcCrc8(s.getBuffer(), 1, msgLength - 3);
			s.write(checksum);
			s.write(MSG_TAIL);
		} catch (Throwable e) {
		}
    	return s.getBuffer();
    }
    
    public boolean check(){
        /*
         * 注意msgLength的表示
         * */
    	Tool s = Tool.getIntance(msgLength);
    	s.write(MSG_HEAD);
    	s.write(cmd);
    	try {
			s.write(byShort(seq));
			s.write(byShort(msgLength));
			s.write(state);
			if (param != null)
				s.write(this.param);

			// Recomputes the CRC from the fields and compares it with the checksum already set on
			// the bean; any exception gives false.
			byte b = CRC8.calcCrc8(s.getBuffer(), 1, msgLength - 3);
			return checksum == b;
		} catch (Throwable e) {
			return false;
		}
    }
    
    public String toString() {
		return "MessageBean [cmd=" + cmd + ", seq=" + seq + ", msgLength="
				+ msgLength + ", state=" + state + ", checksum=" + checksum
				+ "]";
	}

    
}

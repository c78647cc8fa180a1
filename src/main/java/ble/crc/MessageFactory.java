/*
 * Parses a byte stream one byte at a time into MessageBean frames, using a state machine held in
 * status. It returns a bean only when a frame ends with the tail byte and its checksum matches,
 * and null otherwise. The fields hold the partly read frame between calls, so one instance must
 * see a single stream in order. setEcg has to be called before parsing to switch to a four-byte
 * sequence number and an 11-byte fixed part. For those frames the time from head to tail also
 * feeds a smoothed value stored under BLE_TIME.
 */
package ble.crc;

import ble.BleLogUtil;

import com.evmelor.portal.app.Cache;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MessageFactory {
    /**
     * Smoothed frame time in milliseconds, read from the cache with 70 as the default.
     */
    public long count = Cache.create().getLong("BLE_TIME", 70L);
    int status = 0;
    int length;
    byte[] param = null;
    byte cmd;
    int seq;
    int seqLength = 2;
    byte crc;
    short msgLength;
    ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
    int index;
    int MSG_FIX = 9;
    private byte state;
    private boolean isEcg;
    private long StartTime = 0;

    public static MessageFactory getInstance() {
        return new MessageFactory();
    }

    public void setEcg() {
        this.isEcg = true;
        seqLength = 4;
        MSG_FIX = 11;
    }

    public MessageBean init(byte d) {
        switch (status) {
            case 0:
                if (d == MessageBean.MSG_HEAD) {
                    status = 1;
                    StartTime = System.currentTimeMillis();
                }
                break;
            case 1:
                status = 2;
                ((Buffer) bb).rewind();
                cmd = d;
                param = null;
                break;
            case 2:
                bb.put(d);
                // Collects seqLength bytes. The same buffer is then rewound so that the length
                // field starts at position 0.
                if (bb.position() == seqLength) {
                    ((Buffer) bb).rewind();
                    seq = isEcg ? bb.getInt() : bb.getShort();
                    ((Buffer) bb).rewind();
                    status = 4;
                }
                break;
            case 4:
                bb.put(d);
                if (bb.position() == 2) {
                    ((Buffer) bb).rewind();
                    msgLength = bb.getShort();
                    status = 6;
                }
                break;
            case 6:
                state = d;
                // A length below the fixed part cannot be a frame, so parsing goes back to
                // searching for a head. A length exactly equal to the fixed part means the frame
                // has no parameters.
                if (msgLength < MSG_FIX)
                    status = 0;
                else if (msgLength == MSG_FIX)
                    status = 8;
                else {
                    // Example: a frame with a two-byte sequence number and a length of 12 carries
                    // 3 parameter bytes.
                    length = msgLength - MSG_FIX;// state byte is counted in MSG_FIX
                    index = 0;
                    status = 7;
                    param = new byte[length];
                }
                break;
            case 7:
                --length;
                param[index++] = d;
                if (length == 0)
                    status = 8;
                break;
            case 8:
                crc = d;
                status = 9;
                break;
            case 9:
                status = 0;
                // Any byte other than the tail drops the frame. status is already reset, so the
                // next head byte starts a new frame.
                if (d == MessageBean.MSG_TAIL) {
                    MessageBean msg = new MessageBean();
                    msg.checksum = crc;
                    msg.cmd = cmd;
                    msg.msgLength = msgLength;
                    msg.param = param;
                    msg.seq = seq;
                    msg.state = state;
                    if (msg.check(isEcg)) {
                        if (isEcg) {
                            long ms = System.currentTimeMillis() - StartTime;
                            BleLogUtil.d("ble_time == " + ms);
                            // Only durations from 50 to 200 ms are averaged: count becomes
                            // (count*15 + ms)/16, so 70 with an 86 ms frame gives 71. The result
                            // is written back to the cache.
                            if (ms >= 50 && ms <= 200L) {
                                count *= 15;
                                count += ms;
                                count = count >> 4;
                                Cache.create().edit()
                                        .putLong("BLE_TIME", count).commit();
                            }
                        }
                        return msg;
                    }
                }
                break;
        }
        return null;
    }
}

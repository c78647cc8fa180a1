/*
 * A MAX_COUT-byte ring buffer that collects incoming data and hands out a window of up to length
 * bytes. In normal mode, add fills forward from 0, and toByte returns the last length bytes in
 * order, or everything received if fewer arrived. With isSos set, the buffer fills backward from
 * the end, and toByte returns the data only if sum fits in length. isSos must be set before init
 * places pos for that direction; toByte calls init afterwards.
 */
package ble;

public class CircleData {

    public static final int MAX_COUT = 96000;
    byte[] buffer = new byte[MAX_COUT];

    public boolean isSos = false;
    int sum;

    int pos;

    int leaveLength;

    int length = MAX_COUT * 3 / 5;

    public void setLength(int size) {
        length = size * (MAX_COUT / 10);
    }

    public void setPag(int pag) {
        length = pag * 160;
    }

    public byte[] toByte() {

        byte[] result;
        if (isSos) {
            if (sum <= length) {
                result = new byte[sum];
                System.arraycopy(buffer, pos, result, 0, sum);
            } else {
                result = new byte[0];
            }
        } else {
            if (sum >= length) {
                result = new byte[length];
                int ans = length;
                while (--ans >= 0) {
                    pos--;
                    if (pos < 0) {
                        pos = MAX_COUT - 1;
                    }
                    result[ans] = buffer[pos];
                }
            } else {
                result = new byte[pos];
                System.arraycopy(buffer, 0, result, 0, pos);
            }
        }
        init();
        return result;
    }

    public void init() {
        if (isSos) {
            pos = MAX_COUT;
        } else
            pos = 0;
        sum = 0;
    }

    public void add(byte[] bytes, int offset, int blenth) {
        if (isSos) {
            pos = pos - blenth;
            System.arraycopy(bytes, offset, buffer, pos, blenth);
            if (pos == 0)
                pos = MAX_COUT;
        } else {
            System.arraycopy(bytes, offset, buffer, pos, blenth);
            pos += blenth;//没一次pos增加blenth
            if (pos == MAX_COUT)
                pos = 0;
            leaveLength -= blenth;
        }
        sum += blenth;//每一次sum增加blenth
    }

    //计算剩余需要读取的数据长度
    public void save() {
        // For example, with the default length of 57600, a sum of 10000 leaves 47600 to read,
        // while a sum of 40000 leaves 28800.
        if (sum >= length / 2) {
            leaveLength = length / 2;
        } else {
            leaveLength = length - sum;
        }
    }

    public int getLeaveLength() {
        return leaveLength;
    }

    public int getLength() {
        return length;
    }

    public int getSum() {
        return sum;
    }
}

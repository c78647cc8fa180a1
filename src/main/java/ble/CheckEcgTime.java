/*
 * Sums the length counts stored in a recording file and compares the total with CHECKLONG.
 * getIndex is a byte-at-a-time state machine held in status and value. Two bytes form a
 * little-endian 16-bit count, and a count of 0 means the next four bytes hold a little-endian
 * 32-bit count. getSum feeds every byte through it without resetting status, so each file needs
 * its own instance.
 */
package ble;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CheckEcgTime {
    public static final long CHECKLONG = 19800000;

    public int status = 0;
    public int value = 0;

    public static CheckEcgTime create() {
        return new CheckEcgTime();
    }

    /**
     * Returns the finished count on its last byte and 0 on every other byte, so the caller can add
     * every return value. For example, bytes 10 27 return 0 and then 10000. Bytes 00 00 40 42 0F
     * 00 return 0 five times and then 1000000.
     */
    public int getIndex(int read) {
        int result = 0;
        switch (status) {
            case 0: {
                value = read;
                status = 1;
            }
            break;
            case 1: {
                value = value + (read << 8);
                result = value;
                status = 0;
                if (value == 0) {
                    status = 10;
                }
            }
            break;
            case 10: {
                value = read;
                status = 11;
            }
            break;
            case 11: {
                value = (read << 8) + value;
                status = 12;
            }
            break;
            case 12: {
                value = (read << 16) + value;
                status = 13;
            }
            break;
            case 13: {
                value = (read << 24) + value;
                result = value;
                status = 0;
            }
            break;
            default:
                break;
        }
        return result;
    }


    public static String toTime(long lon) {
        StringBuilder builder = new StringBuilder();
        // Counts are divided by 250 per second. For example, 1000000 gives 4000 s, which prints as
        // "1h6min40s".
        int hz = 250;
        long l = (lon / hz);
        if ((l) > 60 * 60) {

            builder.append(l / (60 * 60)).append("h");
            l = l % (60 * 60);
        }
        if ((l) > 60) {
            builder.append(l / (60)).append("min");
            l = l % (60);
        }
        builder.append(l).append("s");

        return builder.toString();
    }

    public long getSum(File file) {
        long index = 0;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] bytes = new byte[128];
            // Reads in 128-byte chunks. Any exception stops the reading, but the partial sum is
            // still logged and returned.
            int ans = inputStream.read(bytes);
            do {
                for (int i = 0; i < ans; i++) {
                    index += getIndex(bytes[i] & 0xff);
                }
                ans = inputStream.read(bytes);
            } while (ans != -1);

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        BleLogUtil.d("CheckEcgTime", "fileName = "+file.getName()+" time = " + toTime(index));

        return index;
    }

    public boolean checkFile(File file) {
        return checkLong(getSum(file));
    }

    public boolean checkLong(long ans) {
        if (ans < CHECKLONG) {
            return false;
        }
        return true;
    }
}

package ble;

/**
 * Ring buffer of the last 1280 samples. EcgService adds from the Bluetooth callback and reads on
 * its handler thread, so the two methods take turns.
 */
public class HeartData {
    public static final int MAX_COUT_POS = 10 * 128;
    double[] buffer = new double[MAX_COUT_POS];
    double[] result = new double[MAX_COUT_POS];

    int pos, sum;

    /**
     * Returns null until 1280 samples have arrived, then the newest 1280, oldest first. pos makes
     * a full circle and ends unchanged.
     */
    public synchronized double[] toData() {
        if (sum >= MAX_COUT_POS) {
            for (int i = result.length; --i >= 0; ) {
                if (--pos < 0)
                    pos = MAX_COUT_POS - 1;
                result[i] = buffer[pos];
            }
            return result;
        } else {
            return null;
        }
    }

    public void init() {
        pos = 0;
        sum = 0;
    }

    /**
     * Appends samples to the ring buffer.
     *
     * @param temp samples to append
     */
    public synchronized void add(int[] temp) {
        // pos=1275 plus 10 samples fills slots 1275 to 1279 and 0 to 4, and pos becomes 5.
        for (int i = temp.length; --i >= 0; ) {
            buffer[(pos + i) % MAX_COUT_POS] = temp[i];
        }
        pos += temp.length;
        pos %= MAX_COUT_POS;
        this.sum += temp.length;
    }

}

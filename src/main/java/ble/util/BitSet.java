package ble.util;

/** The bits of a packet bitmap. */
public class BitSet extends java.util.BitSet {
    public BitSet(int bits) {
        super(bits);
    }
}

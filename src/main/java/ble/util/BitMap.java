/*
 * Keeps a fixed-size bit set of bitCount slots, with optional byte arrays per slot and a
 * lastBitIndex bound. getBits and setBits convert the bits to and from byte arrays, reversing the
 * bit order within each byte. testAllBits checks that every bit below lastBitIndex is set.
 */
package ble.util;

import com.blen.BitSet;

import java.util.Arrays;

public class BitMap {
    public final int bitCount;
    public BitSet bs;
    public byte[] head;
    public int lastBitIndex = 0;
    public  byte[][] datas;
    /**
     * lastBitIndex starts at -1, meaning unset. datas stays null unless isdata is true.
     */
    public BitMap(int length,boolean isdata) {
        this.bitCount=length;
        bs = new BitSet(bitCount);
        if(isdata){
            datas=new byte[bitCount][];
        }
        lastBitIndex=-1;

    }

    public boolean testBit(int index) {
        return bs.get(index);
    }

    public void setBit(int index) {
        bs.set(index);
    }

    public void clearBit(int index) {
        bs.clear(index);
    }

    public void clearBits() {

        bs.clear();
        lastBitIndex=-1;
    }

    public byte[] getBits() {

        // Setting the top bit makes toByteArray cover all bitCount bits. The mask then clears the
        // highest bit of the last byte.
        bs.set(bitCount - 1);
        byte[] array = bs.toByteArray();
        array[array.length-1]&=0x7F;
        int i = array.length;
        while (--i >= 0) {
            byte b = array[i];
            // Bytes 0 and -1 are skipped because reversing them changes nothing.
            if (b == 0 || b == -1) continue;
            array[i] = reverse8(b);

        }
        System.out.println(Arrays.toString(array));
        return array;
    }
     void setBits(byte[] array) {

        int i = array.length;
        while (--i >= 0) {
            byte b = array[i];
            if (b != 0 && b != -1)
                b = reverse8(b);
            // Byte i covers bits i*8 to i*8+7 after reversal. For example, 0x01 becomes 0x80 and
            // sets bit i*8+7. Bits beyond the array are left unchanged.
            int index = i * 8;
            int a=8;
            while (--a >= 0) {
                bs.set(index + a,  (b  &  (1L <<  a)) != 0);
            }
        }
    }
    public int getLastBitIndex(){
        return lastBitIndex;
    }
    public void setLastBitIndex(int index){
        // Only the first call after construction or clearBits takes effect. It clamps the index,
        // so with bitCount 100, index 150 becomes 99.
        if(lastBitIndex==-1){
        lastBitIndex=index>=bitCount?bitCount-1:index;
        }
    }
    public void putData(int index,byte[] data){
        datas[index]=data;
    }

    public byte[] getData(int index) {
        return datas[index];
    }
    public boolean testAllBits(){
        // With lastBitIndex at -1 or 0 this returns true. The bit at lastBitIndex itself is not
        // checked.
        for (int i = 0; i <lastBitIndex; i++) {
            if(!testBit(i)){
                return false;
            }
        }
        return true;
    }

    public void clearDatas() {
        datas=new byte[bitCount][];
    }

    /**
     * Swaps adjacent bits, then pairs, then nibbles, so 0x06 becomes 0x60.
     */
    static byte reverse8(byte i) {
        i = (byte) ((i & 0xaa) >> 1 | (i & 0x55) << 1);
        i = (byte) ((i & 0xcc) >> 2 | (i & 0x33) << 2);
        i = (byte) ((i & 0xf0) >> 4 | (i & 0x0f) << 4);
        return i;
    }
}

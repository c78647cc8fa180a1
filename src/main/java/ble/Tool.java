/*
 * Appends bytes in call order into a byte array whose length is fixed at creation; getBuffer
 * returns that same array, not a copy.
 */
package ble;

/** Writes bytes into a buffer of a fixed length. */
public class Tool {
    private final byte[] buffer;
    private int position;

    private Tool(int length) {
        buffer = new byte[length];
    }

    public static Tool getIntance(int length) {
        return new Tool(length);
    }

    public void write(byte b) {
        buffer[position++] = b;
    }

    public void write(byte[] bytes) {
        // Writing past the fixed length throws instead of growing the buffer.
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}

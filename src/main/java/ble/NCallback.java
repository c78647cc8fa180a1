package ble;

/** What a GATT link reports to its owner. */
public interface NCallback {
    void onConnect();

    void onDisconnect();

    void onServicesDiscovered();

    /** A notification of the read characteristic. */
    void onRead(byte[] bytes);

    /** The read characteristic was read. */
    void onReadCallback();
}

package ble.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import ble.NCallback;

/** A GATT link to one device over a read (notify) and a write characteristic. */
public interface XGatt {
    XGatt read(String readUUID);

    XGatt write(String writeUUID);

    XGatt NCallback(NCallback nCallback);

    void connect(Context context, BluetoothDevice dev);

    /** Enables notifications of the read characteristic. */
    void discoverServices();

    void write(byte[] bytes);

    void close();
}

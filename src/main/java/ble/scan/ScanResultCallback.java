package ble.scan;

import android.bluetooth.BluetoothDevice;

/** Told of each device a scan finds; a null name ends the scan. */
public interface ScanResultCallback {
    boolean find(String name, String mac, BluetoothDevice device);
}

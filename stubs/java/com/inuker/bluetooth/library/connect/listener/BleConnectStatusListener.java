// Stand-in for BluetoothKit's connection listener: told Constants.STATUS_DISCONNECTED when a link is lost.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}

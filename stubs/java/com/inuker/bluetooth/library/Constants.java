// Stand-in for BluetoothKit's Constants: the codes its callers compare with.
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int STATUS_DISCONNECTED = 0x20;
}

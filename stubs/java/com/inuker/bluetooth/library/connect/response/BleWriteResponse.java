// Stand-in for BluetoothKit's write response: the outcome of one write, a Constants code.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}

// Stand-in for BluetoothKit's connect response: the outcome of a connect (a Constants code; no profile is given).
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}

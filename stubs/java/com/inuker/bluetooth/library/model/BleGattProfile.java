// Stand-in for BluetoothKit's profile of a connected device: the type its connect response names (no caller reads it).
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}

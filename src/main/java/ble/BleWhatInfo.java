package ble;

/** Marks a BLE link's owner (ble.bp.BpService); its message codes are its own, so it holds none. */
public interface BleWhatInfo {
}

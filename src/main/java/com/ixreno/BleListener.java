package com.ixreno;

/** What BleManager reports: its link states (the BleUtils codes) and each packet of the device. */
public interface BleListener {
    void onHandler(int id);

    void onGetData(byte[] data);
}

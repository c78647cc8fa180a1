package ble;

import android.bluetooth.BluetoothGattCharacteristic;

/** What an XGattCallback reports of its GATT link to the link's owner. */
public interface BleEventListener {
    void onPeripheralFound();

    void onPeripheralConnected();

    /** The link could not be made, or it was lost. */
    void onFailConnectPeripheral();

    void onServiceFound(String server);

    /** Each characteristic of each service, once the services are discovered. */
    void onCharacteristicsFound(BluetoothGattCharacteristic ch);

    void onDiscoveredComplete();

    /** A notification of the characteristic passed to XGattCallback.read. */
    void onCharacteristicsRetreived(byte[] ds);

    void onWriteComplete();
}

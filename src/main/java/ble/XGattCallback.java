/*
 * Keeps the BluetoothGatt passed to each connection or discovery callback, so read() needs one of
 * those callbacks to have run first, or gatt is still null.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * GATT callback that reports its link to a BleEventListener: connected (then it discovers the
 * services), each service and characteristic found, each notification, each write, and a lost
 * link. read() enables notifications of the characteristic the listener picks.
 */
public class XGattCallback extends BluetoothGattCallback {
    /**
     * The standard Client Characteristic Configuration descriptor, whose value turns a
     * characteristic's notifications on at the peripheral.
     */
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    final BleEventListener listener;
    /**
     * Set by the callbacks below; null until the first connection-state change.
     */
    BluetoothGatt gatt;

    public XGattCallback(BleEventListener listener) {
        this.listener = listener;
    }

    public void read(BluetoothGattCharacteristic ch) {
        // The local switch only routes notifications to onCharacteristicChanged; the peripheral
        // sends them once the descriptor below is written.
        gatt.setCharacteristicNotification(ch, true);
        BluetoothGattDescriptor d = ch.getDescriptor(CCC);
        // A characteristic without this descriptor gets the local switch alone.
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            listener.onPeripheralConnected();
            // Discovery starts right after the link is reported, so onServicesDiscovered follows
            // without any call from the listener.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Other states, such as connecting or disconnecting, report nothing to the listener.
            gatt.close();
            listener.onFailConnectPeripheral();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        for (BluetoothGattService s : gatt.getServices()) {
            listener.onServiceFound(s.getUuid().toString());
            for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                listener.onCharacteristicsFound(ch);
            }
        }
        // Sent once, after every characteristic of every service has been passed on, whatever the
        // discovery status.
        listener.onDiscoveredComplete();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        // Every notification goes to this one listener method, whichever characteristic sent it.
        listener.onCharacteristicsRetreived(ch.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        // Reported for any status and any characteristic.
        listener.onWriteComplete();
    }
}

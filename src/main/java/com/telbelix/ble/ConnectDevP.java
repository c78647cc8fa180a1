/*
 * Presenter that connects to a BLE device for its view and forwards the data it receives. start
 * schedules a timeout message and opens a GATT connection. Once connected, it discovers services,
 * selects the double or single service and characteristic, enables notifications, and passes each
 * characteristic change to the view as raw bytes. The connecting flag is shared by start, the
 * timeout handler and service discovery: it blocks duplicate starts and decides whether the
 * timeout reports a failure.
 */
package com.telbelix.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Message;

import com.ixreno.BleDefineds;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.ralvoro.XApp;

import java.util.UUID;

public class ConnectDevP extends BaseP<ConnectDevP.ConnectDevV> {
    private BluetoothGatt mBluetoothGatt;
    boolean connecting = false;
    private BluetoothGattService mBluetoothGattService;
    /**
     * The GATT callbacks arrive off the main thread and are forwarded to this presenter's methods,
     * so view calls made from them are not on the main thread either.
     */
    private BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    ConnectDevP.this.onConnectionStateChange(gatt, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    ConnectDevP.this.onServicesDiscovered(gatt, status);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    ConnectDevP.this.onCharacteristicChanged(gatt, characteristic);
                }
            };

    @Override
    public void handle(Message msg) {
        // Message 3 is the timeout scheduled by start. It reports a failure only while connecting
        // is still set, because a found service clears the flag first.
        if (msg.what == 3 && connecting) {
            connecting = false;
            mBaseV.connectFail();
        }
    }

    @Override
    public void start() {
        // While a connection attempt is pending, further calls do nothing.
        if (!connecting) {
            connecting = true;
            // If no matching service is found within 120 s, handle reports connectFail.
            mBaseV.getHandler().sendEmptyMessageDelayed(3, CONNECT_TIMEOUT);
            // Any earlier GATT client is closed before a new one replaces it.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            // autoConnect is true only for an ECG device in 24-hour mode, which lets Android
            // connect whenever the device becomes available; otherwise the connect is direct.
            mBluetoothGatt = mBaseV.getDev().connectGatt(XApp.getContext(), mBaseV.isEcg() && EcgService.isH24(), mGattCallback);
        }
    }

    private static final long CONNECT_TIMEOUT = 120000L;

    protected void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // On connect the view gets the stored GATT object and service discovery starts; the result
        // arrives in onServicesDiscovered.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            mBaseV.connected(mBluetoothGatt);
            mBluetoothGatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {// 断开
            // A disconnect only tells the view; the connecting flag and the GATT client are left
            // as they are.
            mBaseV.disconnected();
        }
    }

    protected void onCharacteristicChanged(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic) {
        mBaseV.onGetData(characteristic.getValue());
    }

    protected void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The view's isDouble choice picks the service UUID. If the service is missing,
            // connecting stays true and the timeout later reports a failure.
            BluetoothGattService bluetoothGattService = gatt.getService(mBaseV.isDouble() ? BleDefineds.Service.DOUBLE : BleDefineds.Service.SINGLE);
            mBluetoothGattService = bluetoothGattService;
            if (null != bluetoothGattService) {
                connecting = false;
                BluetoothGattCharacteristic char1 = bluetoothGattService.getCharacteristic(mBaseV.isDouble() ? BleDefineds.Characteristic.DOUBLE : BleDefineds.Characteristic.SINGLE_NOTIFY);

                if (null != char1) {
                    // This enables delivery on the phone side. For the single device, the
                    // descriptor write below also asks the device to send notifications.
                    gatt.setCharacteristicNotification(char1, true);
                    if (!mBaseV.isDouble()) {
                        notifiy(gatt, char1);
                    }
                }
                mBaseV.findService(mBluetoothGattService);
            }
        }
    }

    private void notifiy(BluetoothGatt gatt, BluetoothGattCharacteristic char1) {
        // 00002902-0000-1000-8000-00805f9b34fb is the standard Client Characteristic Configuration
        // descriptor, and writing ENABLE_NOTIFICATION_VALUE to it turns notifications on at the
        // device. A characteristic without that descriptor is left unchanged.
        BluetoothGattDescriptor descriptor = char1.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (null != descriptor) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * isDouble picks the service and characteristic pair, and isEcg together with 24-hour mode
     * picks autoConnect.
     */
    public interface ConnectDevV extends BaseV {
        boolean isEcg();

        boolean isDouble();

        BluetoothDevice getDev();

        void onGetData(byte[] b);

        void connected(BluetoothGatt mBluetoothGatt);

        void disconnected();

        void findService(BluetoothGattService mBluetoothGattService);

        void connectFail();

        Handler getHandler();
    }
}

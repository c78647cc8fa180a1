/*
 * Drives one BLE connection through the Android GATT callbacks and forwards its events to an
 * NCallback. connect opens the GATT. On connection the callback marks the link connected, reports
 * it and starts service discovery. onServicesDiscovered picks the characteristics whose UUIDs
 * match those given to read and write, enables notifications on the read one and reports
 * completion. Notifications are passed on through onRead, and write sends data to the write
 * characteristic in 20-byte pieces. The NCallback must be set before connect, since every callback
 * calls it without a null check, and the UUIDs must be set before discovery so the characteristics
 * can be matched.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import ble.service.XGatt;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class GattCallback extends BluetoothGattCallback implements XGatt {

    /**
     * Target UUIDs; onServicesDiscovered finds readCh and writeCh by comparing against them.
     */
    UUID write, read;

    @Override
    public GattCallback write(String write) {
        // Clearing writeCh means writes are dropped until the next service discovery finds the
        // characteristic for the new UUID.
        this.write = BleUtils.fromString(write);
        writeCh = null;
        BleLogUtil.d("GattCallback", "writeUUID = " + this.write.toString());
        return this;
    }

    @Override
    public GattCallback read(String read) {
        // Notifications on the new UUID start only after the next discovery resolves readCh.
        this.read = BleUtils.fromString(read);
        readCh = null;
        BleLogUtil.d("GattCallback", "readUUID = " + this.read.toString());
        return this;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // The new gatt replaces the stored one before discovery starts, so later writes and
        // discoverServices use it.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.gatt = gatt;
            isConnected = true;
            nCallback.onConnect();
            gatt.discoverServices();
            BleLogUtil.d("\t蓝牙连接成功 ");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            BleLogUtil.d("\t蓝牙断开 ");
            isConnected = false;
            nCallback.onDisconnect();
            // The gatt is closed but the reference is kept; connect and close may close it again,
            // and connect wraps that call in a try.
            if (this.gatt != null) {
                try {
                    this.gatt.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Enables notifications when the read characteristic has the NOTIFY property. It needs a
     * connection and a resolved readCh.
     */
    @Override
    public void discoverServices() {
        if (isConnected && gatt != null && readCh != null) {
            gatt.setCharacteristicNotification(readCh, true);
            int p = readCh.getProperties();
            if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0x00) {
                BleLogUtil.d("\tnotifiy " + readCh.getUuid().toString() + " " + readCh.getProperties());
                notifiy(gatt, readCh);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // A failed discovery returns without resolving characteristics or calling
        // onServicesDiscovered on the NCallback.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        List<BluetoothGattService> gattServices = gatt.getServices();
        // Services and characteristics are walked from last to first, so when a UUID occurs more
        // than once, the earliest one in the list is kept because it is matched last.
        for (int i = gattServices.size(); --i >= 0; ) {//获取服务列表
            BluetoothGattService gattService = gattServices.get(i);//获得对应的服务
            BleLogUtil.d("GattCallback", "service = " + gattService.getUuid().toString());

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (int j = gattCharacteristics.size(); --j >= 0; ) {// 获取某个服务的特征值列表
                BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.get(j);
                BleLogUtil.d("\tcharateristic =  " + gattCharacteristic.getUuid().toString());
                if (gattCharacteristic.getUuid().equals(read)) {
                    readCh = gattCharacteristic;
                    // Notifications are enabled as soon as the read characteristic is found,
                    // before the loop ends.
                    discoverServices();
                }
                if (gattCharacteristic.getUuid().equals(write)) {
                    BleLogUtil.d("\tnotifiyWrite " + gattCharacteristic.getUuid().toString() + " " + gattCharacteristic.getProperties());
                    writeCh = gattCharacteristic;
                }
            }
        }
        nCallback.onServicesDiscovered();
    }

    private void notifiy(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic) {
        // Without the CCC descriptor, only the local setCharacteristicNotification applies and
        // nothing is written to the device.
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(XGattCallback.CCC);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        BleLogUtil.d("GattCallback", "onCharacteristicChanged = " + Arrays.toString(characteristic.getValue()));
        // Each notification's value goes to onRead as received; no reassembly happens here.
        nCallback.onRead(characteristic.getValue());
    }

    @Override
    public void write(byte[] bytes) {
        // Until discovery finds the write characteristic, data is dropped without notice.
        if(writeCh==null) return;
        BleLogUtil.d("GattCallback", "write = " + Arrays.toString(bytes));
        int len = bytes.length;
        int startIndex = 0;
        // Example: 45 bytes go out as chunks of 20, 20 and 5, and the 10 ms pause follows only the
        // first two, because on the last chunk len equals len2. An empty array sends nothing.
        int len2 = Math.min(20, len);

        // Split into 20-byte chunks for the BLE write characteristic
        while (len2 > 0) {
            byte[] bytes1 = new byte[len2];
            System.arraycopy(bytes, startIndex, bytes1, 0, len2);
            // writeCh is checked again for each chunk, since write(String) can clear it while the
            // loop sleeps.
            if(writeCh==null) return;
            writeCh.setValue(bytes1);
            // With no gatt, the chunk is set on the characteristic but not sent.
            if (gatt != null)
                gatt.writeCharacteristic(writeCh);
            startIndex += len2;
            if (len != len2)
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            len -= len2;
            len2 = Math.min(20, len);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                     int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        BleLogUtil.d("GattCallback", "onCharacteristicRead = " + characteristic.getUuid().toString());
        // Reads of other characteristics are only logged.
        if (characteristic.getUuid().equals(read)) {
            nCallback.onReadCallback();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        BleLogUtil.d("GattCallback", "onCharacteristicWrite = " + characteristic.getUuid().toString());
        characteristic.getUuid().equals(write);
    }

    BluetoothGatt gatt;
    /**
     * Starts true, so before the first disconnect discoverServices depends only on gatt and
     * readCh.
     */
    boolean isConnected = true;
    private BluetoothGattCharacteristic writeCh, readCh;

    @Override
    public void connect(Context context, BluetoothDevice dev) {
        // Any earlier gatt is closed before a new one is opened with autoConnect false.
        if (gatt != null) {
            try {
                gatt.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        gatt = dev.connectGatt(context, false, this);
    }

    NCallback nCallback;

    @Override
    public XGatt NCallback(NCallback nCallback) {
        this.nCallback = nCallback;
        return this;
    }

    @Override
    public void close() {
        // Closes the gatt without clearing the reference or isConnected.
        if (gatt != null) {
            gatt.close();
        }
    }
}

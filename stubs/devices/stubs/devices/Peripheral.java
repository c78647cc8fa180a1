// Shared part of the device stand-ins that speak through a notify and a write characteristic, on
// Robolectric's Bluetooth shadows: it advertises the device's name and service, accepts a GATT
// connection (and tells the BluetoothManager it is connected), offers the service, and hands the
// device what the app writes and when the app enables notifications; notify() sends to every open
// connection that enabled them. Callbacks reach the device on the main looper.
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ble.BleUtils;

public abstract class Peripheral {

    public final BluetoothDevice device;
    final BluetoothGattCharacteristic read, write;
    final Handler main = new Handler(Looper.getMainLooper());

    /** Switches the device on: it advertises under name and address its 16-bit service (4 hex digits); notify and write are uuids of 4 or 36 characters. */
    Peripheral(String name, String address, String service, String notify, String write) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService s = new BluetoothGattService(BleUtils.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        boolean one = notify.equals(write);
        read = new BluetoothGattCharacteristic(BleUtils.fromString(notify), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | (one ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0), BluetoothGattCharacteristic.PERMISSION_WRITE);
        read.addDescriptor(new BluetoothGattDescriptor(BpMeter.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(read);
        this.write = one ? read : new BluetoothGattCharacteristic(BleUtils.fromString(write),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (!one) {
            s.addCharacteristic(this.write);
        }
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(s);
            g.allowCharacteristicNotification(read);
            BluetoothManager m = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(m).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            main.post(() -> {
                BluetoothGattCallback app = g.getGattCallback();
                g.setGattCallback(new Link(app));
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            });
        });
        BioMeter.advertise(device, name, Integer.parseInt(service, 16));
    }

    /** The app wrote these bytes (one write of at most 20 bytes). */
    abstract void received(byte[] bytes);

    /** The app enabled notifications. */
    void subscribed() {
    }

    /** The open connections (the app connects on its own threads). */
    List<BluetoothGatt> links() {
        List<BluetoothGatt> l = new ArrayList<>(shadowOf(device).getBluetoothGatts());
        l.removeIf(g -> shadowOf(g).isClosed());
        return l;
    }

    boolean linked() {
        return !links().isEmpty();
    }

    /** Sends bytes to every open connection whose client enabled notifications. */
    void notify(byte[] frame) {
        if (!Arrays.equals(read.getDescriptor(BpMeter.CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        read.setValue(frame);
        for (BluetoothGatt gatt : links()) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read, frame);
        }
    }

    /** The app's side of a connection: passes each event on and hears what the app writes. */
    final class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(gatt, d, status);
            main.post(Peripheral.this::subscribed);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(gatt, c, status);
            if (c.getUuid().equals(write.getUuid())) {
                byte[] v = c.getValue().clone();
                main.post(() -> received(v));
            }
        }
    }
}

// Device stand-ins' helper: the device's side of a GATT connection. It stands between the
// platform's gatt and the app's callback, passes every event on, and tells the device what the app
// writes to a characteristic and to a descriptor.
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

final class GattLink extends BluetoothGattCallback {

    final BluetoothGattCallback app;
    final BiConsumer<BluetoothGattCharacteristic, byte[]> written;
    final Consumer<BluetoothGattDescriptor> described;

    GattLink(BluetoothGattCallback app, BiConsumer<BluetoothGattCharacteristic, byte[]> written,
             Consumer<BluetoothGattDescriptor> described) {
        this.app = app;
        this.written = written;
        this.described = described;
    }

    /** Lets device take connections: each offers service (ch may notify), goes through a GattLink and reports connected. */
    static void accept(BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch,
                       BiConsumer<BluetoothGattCharacteristic, byte[]> written, Consumer<BluetoothGattDescriptor> described) {
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(service);
            g.allowCharacteristicNotification(ch);
            new Handler(Looper.getMainLooper()).post(() -> {
                BluetoothGattCallback app = g.getGattCallback();
                g.setGattCallback(new GattLink(app, written, described));
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            });
        });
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
        described.accept(d);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
        app.onCharacteristicChanged(gatt, c, value);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        byte[] value = c.getValue();
        app.onCharacteristicWrite(gatt, c, status);
        written.accept(c, value);
    }
}

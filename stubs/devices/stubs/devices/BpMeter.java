// Stand-in for a Bluetooth blood-pressure meter of the older kind (names "BG..." or "J..."), working
// through Robolectric's Bluetooth shadows: it advertises its name to the LE scanner, accepts a GATT
// connection and offers service fff0 with notify characteristic ffe4 (with its 2902 descriptor)
// and write characteristic ffe9. Told "+MAS:0^0^A4", it measures the pressures set with cuff(): it
// notifies "+SLA:2^0^0^0^0" (measuring), then "+SLA:3^systolic^diastolic^pulse^0" once the cuff is read.
// Its serve(), notify() and Link are the GATT side the other meters' stand-ins share.
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BiConsumer;

import ble.BleUtils;
import ble.DevManager;

public final class BpMeter {

    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice device;
    final BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BleUtils.fromString(DevManager.BioRead),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleUtils.fromString(DevManager.BioWrite),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    final Handler main = new Handler(Looper.getMainLooper());
    int[] cuff;

    /** Switches the meter on: it advertises under name and address. */
    public BpMeter(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService service = new BluetoothGattService(
                BleUtils.fromString(DevManager.BioDev), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ch.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        service.addCharacteristic(write);
        serve(device, service, ch, (uuid, value) -> {
            if (uuid.equals(write.getUuid())) {
                received(new String(value, StandardCharsets.US_ASCII));
            }
        });
        BioMeter.advertise(device, name, 0xfff0);
    }

    /**
     * Lets device accept GATT connections that discover service and may subscribe to notify; each
     * link passes the app's events on and tells heard, on the writing thread, the uuid and value of
     * each characteristic or descriptor the app writes.
     */
    static void serve(BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic notify,
                      BiConsumer<UUID, byte[]> heard) {
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(service);
            g.allowCharacteristicNotification(notify);
            new Handler(Looper.getMainLooper()).post(() -> {
                BluetoothGattCallback app = g.getGattCallback();
                g.setGattCallback(new Link(app, heard));
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            });
        });
    }

    /** What the next measurement reads: systolic, diastolic (mmHg) and pulse. */
    public void cuff(int systolic, int diastolic, int pulse) {
        cuff = new int[]{systolic, diastolic, pulse};
    }

    void received(String command) {
        if (!command.startsWith("+MAS:") || cuff == null) {
            return;
        }
        int[] c = cuff;
        main.post(() -> notify("+SLA:2^0^0^0^0"));
        main.postDelayed(() -> notify("+SLA:3^" + c[0] + "^" + c[1] + "^" + c[2] + "^0"), 1000);
    }

    void notify(String text) {
        notify(device, ch, text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Sends value on ch to every open connection of device whose client enabled notifications. */
    static void notify(BluetoothDevice device, BluetoothGattCharacteristic ch, byte[] value) {
        if (!Arrays.equals(ch.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        ch.setValue(value);
        for (BluetoothGatt gatt : new ArrayList<>(shadowOf(device).getBluetoothGatts())) {
            if (!shadowOf(gatt).isClosed()) {
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, value);
            }
        }
    }

    /**
     * The app's side of a connection: passes each event on and hears what the app writes, once an
     * MTU is agreed cut to the MTU less its 3-byte header as the stack does.
     */
    static final class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BiConsumer<UUID, byte[]> heard;
        int payload = Integer.MAX_VALUE;

        Link(BluetoothGattCallback app, BiConsumer<UUID, byte[]> heard) {
            this.app = app;
            this.heard = heard;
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
            heard.accept(d.getUuid(), d.getValue());
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            payload = mtu - 3;
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(gatt, c, status);
            heard.accept(c.getUuid(), Arrays.copyOf(c.getValue(), Math.min(c.getValue().length, payload)));
        }
    }
}

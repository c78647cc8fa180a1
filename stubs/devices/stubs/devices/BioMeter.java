// Stand-in for a Bluetooth bio meter (blood sugar, urine sugar, uric acid, cholesterol), working
// through Robolectric's Bluetooth shadows: it advertises service fff0 (DevManager.BioDev) to the LE
// scanner, accepts a GATT connection, offers notify characteristic ffe4 (BioRead, with its 2902
// descriptor) and write characteristic ffe9 (BioWrite), and notifies each measurement to a client
// that enabled notifications as one frame: 0x5A, checkType, the value in hundredths (3 bytes,
// big-endian), then the low byte of the sum of the bytes before it.
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import ble.BleUtils;
import ble.DevManager;

public final class BioMeter {

    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice device;
    final BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(
            BleUtils.fromString(DevManager.BioRead), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

    /** Switches the meter on: it advertises under name and address. */
    public BioMeter(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService service = new BluetoothGattService(
                BleUtils.fromString(DevManager.BioDev), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        read.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUtils.fromString(DevManager.BioWrite),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(service);
            g.allowCharacteristicNotification(read);
            new Handler(Looper.getMainLooper()).post(() -> g.getGattCallback()
                    .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
        advertise(device, name, 0xfff0);
    }

    /** Advertises device to the LE scanner: its 16-bit service uuid (little-endian) and its complete name. */
    static void advertise(BluetoothDevice device, String name, int uuid16) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] adv = Arrays.copyOf(new byte[]{3, 0x03, (byte) uuid16, (byte) (uuid16 >> 8), (byte) (n.length + 1), 0x09}, 6 + n.length);
        System.arraycopy(n, 0, adv, 6, n.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback c : scanner.getScanCallbacks()) {
            c.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Measures value of checkType (29..32) and notifies its frame. */
    public void measure(int checkType, double value) {
        int v = (int) Math.round(value * 100);
        byte[] f = {0x5A, (byte) checkType, (byte) (v >> 16), (byte) (v >> 8), (byte) v, 0};
        for (int i = 0; i < 5; i++) {
            f[5] += f[i];
        }
        notify(f);
    }

    /** Sends frame to every open connection whose client enabled notifications. */
    public void notify(byte[] frame) {
        if (!Arrays.equals(read.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        read.setValue(frame);
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (!shadowOf(gatt).isClosed()) {
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read, frame);
            }
        }
    }
}

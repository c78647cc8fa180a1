// Stand-in for a Bluetooth blood-pressure meter of the older kind (names "BG..." or "J..."), working
// through Robolectric's Bluetooth shadows: it advertises its name to the LE scanner, accepts a GATT
// connection and offers service ffe0 with characteristic ffe1 (write and notify, with its 2902
// descriptor). Told "+MAS:0^0^A4", it measures the pressures set with cuff(): it notifies
// "+SLA:2^0^0^0^0" (measuring), then "+SLA:3^systolic^diastolic^pulse^0" once the cuff is read.
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import ble.BleUtils;
import ble.DevManager;

public final class BpMeter {

    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice device;
    final BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BleUtils.fromString(DevManager.DoubleRead),
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    final Handler main = new Handler(Looper.getMainLooper());
    int[] cuff;

    /** Switches the meter on: it advertises under name and address. */
    public BpMeter(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService service = new BluetoothGattService(
                BleUtils.fromString(DevManager.DoubleDev), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ch.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        GattLink.accept(device, service, ch, (c, v) -> {
            if (c.getUuid().equals(ch.getUuid())) {
                received(new String(v, StandardCharsets.US_ASCII));
            }
        }, d -> { });
        BioMeter.advertise(device, name, 0xffe0);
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

    /** Sends text to every open connection whose client enabled notifications. */
    void notify(String text) {
        if (!Arrays.equals(ch.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        byte[] frame = text.getBytes(StandardCharsets.US_ASCII);
        ch.setValue(frame);
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (!shadowOf(gatt).isClosed()) {
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, frame);
            }
        }
    }
}

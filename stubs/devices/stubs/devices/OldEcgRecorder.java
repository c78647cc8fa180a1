// Stand-in for an ECG recorder of the older kind, on Robolectric's Bluetooth shadows (the GATT side
// of BpMeter): "BD..." names (service ffe0, characteristic ffe1 both ways) or "H..." names (service
// ff12, write ff01, notify ff02). It advertises, accepts a GATT connection (told to the
// BluetoothManager once the app subscribes) and, told 0x77 0x14, streams 16-byte frames, 16 a
// second: 0x77 0x14, byte 2 the load (0: none), byte 5 the lead (sign bit set while the lead wires
// are on) and the battery (low 7 bits), then 8 samples of 10 bits packed in 10 bytes (each 5 bytes
// hold 4: their low bytes, then their high bits, first sample in the top pair). The samples are a
// test waveform at 128 Hz: a 512 baseline, an R peak of 300 and a T wave after it, at the heart
// rate set with heart(). It streams while a connection is open.
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ble.BleUtils;
import ble.DevManager;

public class OldEcgRecorder {

    public final BluetoothDevice device;
    final BluetoothGattCharacteristic read, write;
    final Handler main = new Handler(Looper.getMainLooper());
    int bpm = 75, battery = 90;
    boolean lead = true;
    /** The next sample of the waveform, and when streaming began (uptime ms), or -1. */
    long sample, start = -1;

    /** Switches the recorder on: it advertises under name and address. */
    public OldEcgRecorder(String name, String address) {
        this(name, address, name.startsWith("H") ? DevManager.SingleDev : DevManager.DoubleDev,
                name.startsWith("H") ? DevManager.SingleRead : DevManager.DoubleRead,
                name.startsWith("H") ? DevManager.SingleWrite : DevManager.DoubleWrite);
    }

    /** A recorder on this 16-bit service (4 hex digits) with these notify and write characteristics. */
    OldEcgRecorder(String name, String address, String service, String notify, String write) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService s = new BluetoothGattService(BleUtils.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        boolean one = notify.equals(write);
        read = new BluetoothGattCharacteristic(BleUtils.fromString(notify), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ | (one ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0), BluetoothGattCharacteristic.PERMISSION_WRITE);
        read.addDescriptor(new BluetoothGattDescriptor(BpMeter.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(read);
        this.write = one ? read : new BluetoothGattCharacteristic(BleUtils.fromString(write),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (!one) {
            s.addCharacteristic(this.write);
        }
        BpMeter.serve(device, s, read, (uuid, value) -> {
            byte[] v = value.clone();
            if (uuid.equals(BpMeter.CCC)) {
                BluetoothManager m = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
                shadowOf(m).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                main.post(this::subscribed);
            } else if (uuid.equals(this.write.getUuid())) {
                main.post(() -> received(v));
            }
        });
        BioMeter.advertise(device, name, Integer.parseInt(service, 16));
    }

    public void heart(int bpm) {
        this.bpm = bpm;
    }

    public void battery(int percent) {
        battery = percent;
    }

    /** Puts the lead wires on or takes them off. */
    public void lead(boolean on) {
        lead = on;
    }

    /** The app enabled notifications. */
    void subscribed() {
    }

    /** Whether a connection is open (the app connects on its own threads). */
    boolean linked() {
        return new ArrayList<>(shadowOf(device).getBluetoothGatts()).stream().anyMatch(g -> !shadowOf(g).isClosed());
    }

    void notify(byte[] frame) {
        BpMeter.notify(device, read, frame);
    }

    /** Sample n of the test waveform (128 a second). */
    int wave(long n) {
        double d = n % (60.0 * 128 / bpm) - 50;
        return 512 + (int) Math.max(0, 300 - 75 * Math.abs(d)) + (int) Math.max(0, 60 - 5 * Math.abs(d - 30));
    }

    /** The next count samples, packed 5 bytes for 4 into out from offset. */
    void pack(byte[] out, int offset, int count) {
        for (int i = 0; i < count; i++) {
            int v = wave(sample++), at = offset + i / 4 * 5;
            out[at + i % 4] = (byte) v;
            out[at + 4] |= (byte) ((v >> 8 & 3) << (6 - 2 * (i % 4)));
        }
    }

    /** What the app wrote (one write of at most 20 bytes). */
    void received(byte[] bytes) {
        if (bytes.length >= 2 && bytes[0] == 0x77 && bytes[1] == 0x14 && start < 0) {
            start = SystemClock.uptimeMillis();
            frame(0);
        }
    }

    /** Sends frame k and plans the next, 62.5 ms on, while a connection is open. */
    void frame(long k) {
        if (!linked()) {
            start = -1;
            return;
        }
        byte[] f = new byte[16];
        f[0] = 0x77;
        f[1] = 0x14;
        f[5] = (byte) ((lead ? 0x80 : 0) | battery);
        pack(f, 6, 8);
        notify(f);
        main.postAtTime(() -> frame(k + 1), start + (k + 1) * 125 / 2);
    }
}

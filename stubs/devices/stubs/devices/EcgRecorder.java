// Stand-in for the new SDK's ECG recorder (names "T4..."), working through Robolectric's Bluetooth
// shadows: it advertises its name, accepts a GATT connection and offers service 01ff0100-... with
// characteristic 01ff0101-... (read, write and notify, with its 2902 descriptor). It speaks the SDK's
// frames (0x5b, cmd, seq 4 bytes, msgLength 2 bytes, state, param, sum of cmd..param 2 bytes, 0x5d;
// little-endian) in notifications of 20 bytes. With notifications on it sends a status packet
// (cmd 34, state 0) every half second; cmd 0x23 is answered with its version; a start (cmd = mode
// 0..9, seq = seconds) makes it record: data packets cmd 34, state 1, seq 0, 1, ... every half
// second, each bat, leadoff, its beat rate, moving, temp, step and 125 samples (10 uV each) of a test
// ECG beating at the rate it was given, then a closing packet of state 2; cmd 102 sends packet seq
// again. Packets named with drop() are left out the first time.
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class EcgRecorder {

    public final BluetoothDevice device;
    final BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(
            UUID.fromString("01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1ce1"),
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    final Handler main = new Handler(Looper.getMainLooper());
    final int bpm;
    final Set<Integer> drop = new HashSet<>();
    final List<byte[]> packets = new ArrayList<>();
    final ByteArrayOutputStream in = new ByteArrayOutputStream();
    int total = -1;
    boolean ticking;

    /** Switches the recorder on: it advertises under name and address, its test ECG beating bpm times a minute. */
    public EcgRecorder(String name, String address, int bpm) {
        this.bpm = bpm;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("01ff0100-ba5e-f4ee-5ca1-eb1e5e4b1ce1"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ch.addDescriptor(new BluetoothGattDescriptor(BioMeter.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        BpMeter.serve(device, service, ch, (uuid, value) -> {
            if (uuid.equals(ch.getUuid())) {
                received(value);
            } else if (!ticking && Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                ticking = true;
                main.postDelayed(this::tick, 500);
            }
        });
        BioMeter.advertise(device, name, 0x01ff);
    }

    /** Leaves out these data packets the first time they are due. */
    public void drop(Integer... seqs) {
        drop.addAll(Arrays.asList(seqs));
    }

    /** The test ECG at sample n (250 a second) beating bpm times a minute: P, Q, R, S and T waves on a baseline of 300. */
    public static short sample(int bpm, long n) {
        double t = (n % (15000.0 / bpm)) / 250.0, v = 300;
        double[][] waves = {{0.10, 0.025, 15}, {0.20, 0.008, -15}, {0.22, 0.010, 120}, {0.24, 0.008, -30}, {0.45, 0.04, 30}};
        for (double[] w : waves) {
            v += w[2] * Math.exp(-Math.pow((t - w[0]) / w[1], 2) / 2);
        }
        return (short) Math.round(v);
    }

    static byte[] frame(int cmd, int seq, int state, byte[] param) {
        ByteBuffer b = ByteBuffer.allocate(12 + param.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x5b).put((byte) cmd).putInt(seq).putShort((short) (12 + param.length)).put((byte) state).put(param);
        int sum = 0;
        for (int i = 1; i < b.position(); i++) {
            sum += b.get(i) & 0xff;
        }
        return b.putShort((short) sum).put((byte) 0x5d).array();
    }

    /** bat, leadoff, beat rate, moving, temp (0.1 degree), step, then samples. */
    byte[] status(short[] samples) {
        ByteBuffer b = ByteBuffer.allocate(11 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 80).put((byte) 0).put((byte) bpm).putShort((short) 0).putShort((short) 365).putInt(0);
        for (short s : samples) {
            b.putShort(s);
        }
        return b.array();
    }

    void tick() {
        ticking &= shadowOf(device).getBluetoothGatts().stream().anyMatch(g -> !shadowOf(g).isClosed());
        if (!ticking) {
            return;
        }
        if (total >= 0 && packets.size() < total) {
            int seq = packets.size();
            short[] s = new short[125];
            for (int i = 0; i < s.length; i++) {
                s[i] = sample(bpm, seq * 125L + i);
            }
            packets.add(status(s));
            if (!drop.remove(seq)) {
                send(frame(34, seq, 1, packets.get(seq)));
            }
        } else if (total >= 0) {
            send(frame(34, total, 2, status(new short[0])));
            total = -1;
        } else {
            send(frame(34, 0, 0, status(new short[0])));
        }
        main.postDelayed(this::tick, 500);
    }

    void received(byte[] value) {
        in.write(value, 0, value.length);
        byte[] f = in.toByteArray();
        if (f.length < 8 || f.length < (f[6] & 0xff | (f[7] & 0xff) << 8)) {
            return;
        }
        in.reset();
        int cmd = f[1], seq = ByteBuffer.wrap(f, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (cmd == 0x23) {
            send(frame(0x23, 0, 0, "T4 V1.2".getBytes(StandardCharsets.US_ASCII)));
        } else if (cmd >= 0 && cmd <= 9) {
            total = 2 * seq;
            packets.clear();
        } else if (cmd == 102 && seq < packets.size()) {
            send(frame(34, seq, 1, packets.get(seq)));
        }
    }

    /** Sends frame in pieces of 20 bytes to every open connection. */
    void send(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            BpMeter.notify(device, ch, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }
}

// Stand-in for a Bluetooth blood-pressure meter of the framed kind (names "P1...", "R5...", "P5..."),
// working through Robolectric's Bluetooth shadows: it advertises service fee9, accepts a GATT
// connection and offers write characteristic d44bc439-...-600 and notify characteristic ...-601
// (with its 2902 descriptor). Frames are '[' cmd seq(2) length(2) state param crc8 ']' (little-endian,
// CRC-8 over cmd..param), notified in pieces of at most 20 bytes.
// - When the app subscribes it logs in (cmd 1); the app's answer sets its clock. If it holds
//   records not yet delivered it asks (cmd 8) for the time of the app's latest record and sends
//   the newer ones.
// - Told 0x11 it measures the pressures set with cuff(): cmd 2 (measuring), a second later cmd 7
//   (state 1, flag, systolic, diastolic, pulse; state 0 when no cuff is set), then delivers the
//   record: header cmd 4 (time, pressures, room, waveform size), once the app answers it the 8
//   waveform packets cmd 3 (seq 0..7, 16 bytes each: the deflating cuff pressure) and cmd 5 (seq =
//   the packet count). The app answers cmd 5 with a bitmap of what arrived (byte i, bit 7-j =
//   packet 8i+j); missing packets are sent again with a new cmd 5 until all arrived. drop() loses
//   a packet once.
// - It keeps a 24-hour schedule of three segments (each flag, yy, MM, dd, start, end, frequency in
//   minutes): 0x15 with 30 bytes replaces it (answered with cmd 21), 0x16 asks for it (cmd 22).
//   measureOnSchedule() is a measurement of that schedule, kept until the app logs in again.
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ble.BleUtils;
import ble.DevManager;
import ble.crc.CRC8;

public final class FramedBpMeter {

    static final int PACKETS = 8, SAMPLES = 8;
    public final BluetoothDevice device;
    final BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(
            BleUtils.fromString(DevManager.NewBpRead), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleUtils.fromString(DevManager.NewBpWrite),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    final Handler main = new Handler(Looper.getMainLooper());
    final ByteArrayOutputStream in = new ByteArrayOutputStream();
    final List<short[]> pending = new ArrayList<>();
    final Set<Integer> drops = new HashSet<>();
    short[] sending;
    int[] cuff;
    LocalDateTime clock = LocalDateTime.now();
    long clockAt = SystemClock.uptimeMillis();
    byte[] schedule;

    /** Switches the meter on: it advertises under name and address. */
    public FramedBpMeter(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService service = new BluetoothGattService(
                BleUtils.fromString(DevManager.NewBpDev), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        read.addDescriptor(new BluetoothGattDescriptor(BpMeter.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        BpMeter.serve(device, service, read, (uuid, value) -> {
            byte[] v = value.clone();
            if (uuid.equals(BpMeter.CCC) && Arrays.equals(v, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                main.post(() -> send(1, 0, 0, null));
            } else if (uuid.equals(write.getUuid())) {
                main.post(() -> heard(v));
            }
        });
        BioMeter.advertise(device, name, 0xfee9);
        // Day 7:00-22:00 every 30 minutes, night to 7:00 every 60, no third segment.
        schedule = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[4]).putShort((short) 420).putShort((short) 1320).putShort((short) 30)
                .put(new byte[4]).putShort((short) 1320).putShort((short) 1860).putShort((short) 60)
                .put(new byte[4]).putShort((short) 1860).putShort((short) 1860).putShort((short) 30).array();
    }

    /** What the next measurements read: systolic, diastolic (mmHg) and pulse. */
    public void cuff(int systolic, int diastolic, int pulse) {
        cuff = new int[]{systolic, diastolic, pulse};
    }

    /** The waveform packet seq is lost the next time it is sent. */
    public void drop(int seq) {
        drops.add(seq);
    }

    /** The schedule as the meter keeps it (the param of its cmd 22). */
    public byte[] schedule() {
        return schedule.clone();
    }

    /** Measures the cuff on its own, as its 24-hour schedule does, and keeps the record. */
    public void measureOnSchedule() {
        pending.add(record(1));
    }

    LocalDateTime now() {
        return clock.plusNanos((SystemClock.uptimeMillis() - clockAt) * 1_000_000);
    }

    /** time (the wall clock's seconds, counted as if UTC), cuff, 24-hour flag, then the waveform. */
    short[] record(int h24) {
        int t = (int) now().toEpochSecond(ZoneOffset.UTC), top = cuff[0] + 30, low = cuff[1] - 20;
        short[] r = new short[6 + PACKETS * SAMPLES];
        r[0] = (short) t;
        r[1] = (short) (t >> 16);
        for (int i = 0; i < 3; i++) {
            r[2 + i] = (short) cuff[i];
        }
        r[5] = (short) h24;
        for (int i = 0; i < PACKETS * SAMPLES; i++) {
            r[6 + i] = (short) (top - (top - low) * i / (PACKETS * SAMPLES - 1));
        }
        return r;
    }

    /** The app's bytes come in pieces; each whole frame with a good CRC is handled. */
    void heard(byte[] piece) {
        in.write(piece, 0, piece.length);
        byte[] b = in.toByteArray();
        int start = 0;
        while (b.length - start >= 9) {
            if (b[start] != '[') {
                start++;
                continue;
            }
            int n = (b[start + 4] & 0xff) | (b[start + 5] & 0xff) << 8;
            if (n < 9 || b.length - start < n) {
                break;
            }
            if (b[start + n - 1] == ']' && CRC8.calcCrc8(b, start + 1, n - 3) == b[start + n - 2]) {
                ByteBuffer f = ByteBuffer.wrap(b, start + 1, n - 3).order(ByteOrder.LITTLE_ENDIAN);
                int cmd = f.get() & 0xff, seq = f.getShort();
                f.getShort();
                f.get();
                byte[] param = new byte[n - 9];
                f.get(param);
                handle(cmd, seq, ByteBuffer.wrap(param).order(ByteOrder.LITTLE_ENDIAN));
            }
            start += n;
        }
        in.reset();
        in.write(b, start, b.length - start);
    }

    void handle(int cmd, int seq, ByteBuffer p) {
        switch (cmd) {
            case 1: // the app's time: yy MM dd HH mm ss
                clock = LocalDateTime.of(2000 + p.get(), p.get(), p.get(), p.get(), p.get(), p.get());
                clockAt = SystemClock.uptimeMillis();
                if (!pending.isEmpty() && sending == null) {
                    send(8, 0, 0, null);
                }
                break;
            case 8: // the time of the app's latest record: only newer ones are sent
                int since = p.getInt();
                pending.removeIf(r -> ((r[0] & 0xffff) | r[1] << 16) <= since);
                next();
                break;
            case 0x11:
                send(2, 0, 1, null);
                main.postDelayed(() -> {
                    if (cuff == null) {
                        send(7, 0, 0, null);
                        return;
                    }
                    short[] r = record(0);
                    send(7, 0, 1, ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0)
                            .putShort(r[2]).putShort(r[3]).putShort(r[4]).array());
                    pending.add(r);
                    next();
                }, 1000);
                break;
            case 4: // the header arrived: the waveform follows
                for (int i = 0; i < PACKETS; i++) {
                    if (!drops.remove(i)) {
                        packet(i);
                    }
                }
                send(5, PACKETS, 0, null);
                break;
            case 5: // the bitmap of the packets that arrived
                byte[] bits = new byte[p.remaining()];
                p.get(bits);
                boolean all = true;
                for (int i = 0; i < PACKETS; i++) {
                    if ((bits[i / 8] >> (7 - i % 8) & 1) == 0) {
                        all = false;
                        packet(i);
                    }
                }
                if (all) {
                    pending.remove(sending);
                    sending = null;
                    next();
                } else {
                    send(5, PACKETS, 0, null);
                }
                break;
            case 0x15:
                schedule = new byte[p.remaining()];
                p.get(schedule);
                send(21, 0, 1, null);
                break;
            case 0x16:
                LocalDateTime d = now();
                byte[] s = schedule();
                for (int i = 0; i < 30; i += 10) {
                    s[i] = 1;
                    s[i + 1] = (byte) (d.getYear() - 2000);
                    s[i + 2] = (byte) d.getMonthValue();
                    s[i + 3] = (byte) d.getDayOfMonth();
                }
                send(22, 0, 1, s);
                break;
        }
    }

    /** Sends the header of the first record not yet delivered. */
    void next() {
        if (sending != null || pending.isEmpty()) {
            return;
        }
        short[] r = sending = pending.get(0);
        send(4, 0, 1, ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(r[0]).putShort(r[1]).putShort(r[2]).putShort(r[3]).putShort(r[4])
                .putShort((short) 250).put((byte) 45).put((byte) 0).put((byte) r[5])
                .putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(PACKETS * SAMPLES * 2).put((byte) (PACKETS * SAMPLES)).put((byte) 0).put((byte) 0).array());
    }

    void packet(int seq) {
        ByteBuffer b = ByteBuffer.allocate(SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < SAMPLES; i++) {
            b.putShort(sending[6 + seq * SAMPLES + i]);
        }
        send(3, seq, 0, b.array());
    }

    /** Notifies one frame in pieces of at most 20 bytes. */
    void send(int cmd, int seq, int state, byte[] param) {
        int n = 9 + (param == null ? 0 : param.length);
        ByteBuffer f = ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
        f.put((byte) '[').put((byte) cmd).putShort((short) seq).putShort((short) n).put((byte) state);
        if (param != null) {
            f.put(param);
        }
        f.put(CRC8.calcCrc8(f.array(), 1, n - 3)).put((byte) ']');
        for (int i = 0; i < n; i += 20) {
            BpMeter.notify(device, read, Arrays.copyOfRange(f.array(), i, Math.min(n, i + 20)));
        }
    }
}

// Stand-in for the newer ECG recorder ("T6..." names): service fee9, write ...600, notify ...601,
// framed messages '[' cmd, seq (4 bytes), length of the frame (2), state, param, CRC-8 of cmd to
// param, ']' (little-endian). Once the app enables notifications it sends a realtime frame (35)
// each second: battery, load (0: none), lead (0: on), heart rate (int), then 128 samples of
// OldEcgRecorder's test waveform, packed alike; with state 1 and seq = seconds stored while it
// stores a 24-hour recording, else state 0 and seq = its firmware version. 0x21 {1, time (8)}
// starts storing (answer 33 {1}), {0, time} stops it (33 {0}). Asked 0x24 {1} with seq = ms between
// packets it sends the stored recording: 36 {time, packet count (4)}, the packets 37 (seq = index,
// 160 bytes, state 2 on the last), then 38; told 38 {count, missing indexes (2 each)} it sends those
// again and 38 once more. The recording holds the R-R intervals in 250 Hz ticks, 2 bytes each,
// padded with 0xFFFF. Firmware: offered 0x27 (seq = size, no param) it answers 39, keeps the chunks
// 0x27 (seq = index) and at 0x28 (seq = count) asks 40 {count, indexes} for missing ones, or takes
// the image.
package stubs.devices;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import ble.DevManager;
import ble.crc.CRC8;

public final class T6Recorder extends OldEcgRecorder {

    final int version;
    /** The firmware image taken, once whole. */
    public byte[] firmware;
    long storing = -1, time;
    byte[] stored;
    int drop = -1, interval;
    boolean packetDropped, chunkDropped;
    final ByteArrayOutputStream in = new ByteArrayOutputStream();
    final Map<Integer, byte[]> chunks = new TreeMap<>();

    /** Switches the recorder on: it advertises under name and address, with this firmware version. */
    public T6Recorder(String name, String address, int version) {
        super(name, address, DevManager.NewBpDev, DevManager.NewBpRead, DevManager.NewBpWrite);
        this.version = version;
    }

    /** The radio loses the recording packet and the firmware chunk with this index, the first time each is sent. */
    public void drop(int index) {
        drop = index;
    }

    /** Whether it is storing a recording. */
    public boolean storing() {
        return storing >= 0;
    }

    /** Ends the stored recording as if it had run this many seconds (its 24 hours, or fewer). */
    public void end(int seconds) {
        storing = -1;
        int beat = 250 * 60 / bpm, n = seconds * bpm / 60;
        ByteBuffer b = le((n * 2 + 159) / 160 * 160);
        for (int i = 0; i < n; i++) {
            b.putShort((short) beat);
        }
        while (b.hasRemaining()) {
            b.put((byte) 0xff);
        }
        stored = b.array();
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    void subscribed() {
        if (start < 0) {
            start = SystemClock.uptimeMillis();
            frame(0);
        }
    }

    /** Realtime frame k, then the next a second on, while a connection is open. */
    @Override
    void frame(long k) {
        if (!linked()) {
            start = -1;
            return;
        }
        byte[] p = le(167).put((byte) battery).put((byte) 0).put((byte) (lead ? 0 : 1)).putInt(bpm).array();
        pack(p, 7, 128);
        boolean on = storing >= 0;
        send(35, on ? (int) ((SystemClock.uptimeMillis() - storing) / 1000) : version, on ? 1 : 0, p);
        main.postAtTime(() -> frame(k + 1), start + (k + 1) * 1000);
    }

    void send(int cmd, int seq, int state, byte[] param) {
        int length = 11 + param.length;
        ByteBuffer f = le(length).put((byte) 0x5b).put((byte) cmd).putInt(seq).putShort((short) length).put((byte) state).put(param);
        f.put(CRC8.calcCrc8(f.array(), 1, length - 3)).put((byte) 0x5d);
        notify(f.array());
    }

    /** Collects the app's writes into frames. */
    @Override
    void received(byte[] bytes) {
        in.write(bytes, 0, bytes.length);
        byte[] b = in.toByteArray();
        if (b[0] != 0x5b) {
            in.reset();
        } else if (b.length >= 8 && b.length >= ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort(6)) {
            ByteBuffer f = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            in.reset();
            command(b[1], f.getInt(2), ByteBuffer.wrap(Arrays.copyOfRange(b, 9, f.getShort(6) - 2)).order(ByteOrder.LITTLE_ENDIAN));
        }
    }

    void command(int cmd, int seq, ByteBuffer p) {
        long now = SystemClock.uptimeMillis();
        if (cmd == 0x21 && p.get() == 1) {
            storing = now;
            time = p.getLong();
            stored = null;
            send(33, 0, 0, new byte[]{1});
        } else if (cmd == 0x21) {
            if (storing >= 0) {
                end((int) ((now - storing) / 1000));
            }
            send(33, 0, 0, new byte[]{0});
        } else if (cmd == 0x24 && stored != null) {
            interval = seq;
            int count = stored.length / 160;
            send(36, 0, 0, le(12).putLong(time).putInt(count).array());
            int[] all = new int[count];
            Arrays.setAll(all, i -> i);
            packets(all);
        } else if (cmd == 38 && p.get() > 0) {
            int[] missing = new int[p.get(0)];
            Arrays.setAll(missing, i -> p.getShort());
            packets(missing);
        } else if (cmd == 0x27 && !p.hasRemaining()) {
            chunks.clear();
            send(39, 0, 0, new byte[]{1});
        } else if (cmd == 0x27 && seq == drop && !chunkDropped) {
            chunkDropped = true;
        } else if (cmd == 0x27) {
            chunks.put(seq, Arrays.copyOfRange(p.array(), p.position(), p.limit()));
        } else if (cmd == 0x28) {
            ByteBuffer ask = le(1 + 2 * seq).put((byte) 0);
            for (int i = 0; i < seq; i++) {
                if (!chunks.containsKey(i)) {
                    ask.put(0, (byte) (ask.get(0) + 1)).putShort((short) i);
                }
            }
            if (ask.get(0) > 0) {
                send(40, 0, 0, Arrays.copyOf(ask.array(), ask.position()));
            } else {
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                chunks.values().forEach(c -> image.write(c, 0, c.length));
                firmware = image.toByteArray();
            }
        }
    }

    /** Sends these packets of the recording, one each interval, then 38. */
    void packets(int[] indexes) {
        int last = stored.length / 160 - 1;
        for (int j = 0; j < indexes.length; j++) {
            int i = indexes[j];
            main.postDelayed(() -> {
                if (i == drop && !packetDropped) {
                    packetDropped = true;
                } else {
                    send(37, i, i == last ? 2 : 0, Arrays.copyOfRange(stored, i * 160, i * 160 + 160));
                }
            }, (long) j * interval);
        }
        main.postDelayed(() -> send(38, 0, 0, new byte[]{0}), (long) indexes.length * interval);
    }
}

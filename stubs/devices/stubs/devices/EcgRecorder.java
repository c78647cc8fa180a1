// Stand-in for an ECG recorder of the older kind: "BD..." names (service ffe0, characteristic ffe1
// both ways) or "H..." names (service ff12, write ff01, notify ff02). Told 0x77 0x14 it streams
// 16-byte frames, 16 a second: 0x77 0x14, byte 2 the load (0: none), byte 5 the lead
// (sign bit set while the lead wires are on) and the battery (low 7 bits), then 8 samples of 10
// bits packed in 10 bytes (each 5 bytes hold 4: their low bytes, then their high bits, first sample
// in the top pair). The samples are a test waveform at 128 Hz: a 512 baseline, an R peak of 300 and
// a T wave after it, at the heart rate set with heart(). It streams while a connection is open.
package stubs.devices;

import android.os.SystemClock;

import ble.DevManager;

public class EcgRecorder extends Peripheral {

    int bpm = 75, battery = 90;
    boolean lead = true;
    /** The next sample of the waveform, and when streaming began (uptime ms), or -1. */
    long sample, start = -1;

    /** Switches the recorder on: it advertises under name and address. */
    public EcgRecorder(String name, String address) {
        this(name, address, name.startsWith("H") ? DevManager.SingleDev : DevManager.DoubleDev,
                name.startsWith("H") ? DevManager.SingleRead : DevManager.DoubleRead,
                name.startsWith("H") ? DevManager.SingleWrite : DevManager.DoubleWrite);
    }

    EcgRecorder(String name, String address, String service, String notify, String write) {
        super(name, address, service, notify, write);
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

    @Override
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

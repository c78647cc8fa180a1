// Stand-in server handlers for the members' ECG records (kind "ecg", by fileId): the upload of a
// recorder file (each 5 bytes pack four 10-bit samples, 128 a second; a 24-hour record of the newer
// recorder holds its R-R intervals instead, 2-byte counts at 250 Hz adding up to the record's
// times, a 0 count escaping to a 4-byte one), the lists by kind (leads),
// the analysis and report file computed from the samples (R peaks, heart rate), and the alarms:
// records whose heart rate is outside the member's limits (kind "hr", else 60 to 100).
package stubs.server;

import static stubs.server.BpHandlers.text;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class EcgHandlers {

    static final int HZ = 128;

    static void register(HealthServer s) {
        // C080: the member's records of one kind, newest first.
        s.on("C080", r -> s.store.find("ecg", "userNo", BpHandlers.user(r)).stream()
                .filter(e -> text(e, "leads").equals(r.arg("leads")))
                .sorted(Comparator.comparing((JsonObject e) -> text(e, "takeTime")).reversed()).collect(Collectors.toList()));
        // C081: one record with its file, analysed as it arrives; the member's profile must give
        // name, sex and birthday. A 24-hour record brings its duration (times), others get it here.
        s.on("C081", r -> {
            List<JsonObject> p = s.store.find("profile", "userNo", BpHandlers.user(r));
            if (p.isEmpty() || Stream.of("name", "sex", "birthday").anyMatch(k -> text(p.get(0), k).isEmpty())) {
                throw new Fail("0022", "请完善个人信息");
            }
            if (r.file == null) {
                throw new Fail("0001", "没有心电文件");
            }
            Beats b = Beats.of(r.fileBytes, r.arg("times"));
            JsonObject e = new JsonObject();
            for (String k : new String[]{"userNo", "deviceNo", "takeTime", "leads", "lat", "lon"}) {
                e.addProperty(k, r.arg(k));
            }
            e.addProperty("times", r.arg("times") != null ? r.arg("times") : String.valueOf(b.seconds()));
            e.addProperty("heartRate", String.valueOf(b.rate()));
            e.addProperty("analysisFlag", b.rate() > 0 ? "1" : "0");
            e.addProperty("analysisTime", LocalDateTime.now().format(BpHandlers.DT));
            e.addProperty("path", r.file.getPath());
            return s.store.add("ecg", "fileId", e);
        });
        // C082: the analysis of one record, with the name of its report file.
        s.on("C082", r -> {
            JsonObject e = record(s, r.arg("fileId")), d = new JsonObject();
            d.addProperty("fileId", text(e, "fileId"));
            d.addProperty("acquisitionTime", text(e, "takeTime"));
            d.addProperty("times", text(e, "times"));
            d.addProperty("takeTime", text(e, "analysisTime"));
            d.addProperty("checkType", text(e, "leads"));
            d.addProperty("autoResult", beats(e).result());
            d.addProperty("url", "ecg.txt?fileId=" + text(e, "fileId"));
            return d;
        });
        // C083: the member's alarms, newest first.
        s.on("C083", r -> {
            List<JsonObject> l = s.store.find("hr", "memberNo", BpHandlers.user(r));
            int up = l.isEmpty() ? 100 : BpHandlers.num(l.get(0), "upperLimit"), low = l.isEmpty() ? 60 : BpHandlers.num(l.get(0), "lowerLimit");
            return s.store.find("ecg", "userNo", r.arg("userNo")).stream()
                    .filter(e -> BpHandlers.num(e, "heartRate") > 0 && (BpHandlers.num(e, "heartRate") > up || BpHandlers.num(e, "heartRate") < low))
                    .sorted(Comparator.comparing((JsonObject e) -> text(e, "takeTime")).reversed())
                    .map(e -> CareHandlers.rec("heartRate", text(e, "heartRate"), "takeTime", text(e, "takeTime")))
                    .collect(Collectors.toList());
        });
        // The report file a record's analysis names, computed again from its samples.
        s.onPath("/BaseServer/ecg.txt", r -> {
            JsonObject e = record(s, r.arg("fileId"));
            Beats b = beats(e);
            return "心电报告\n采集时间 " + text(e, "takeTime") + "\n时长 " + text(e, "times") + " 秒\n心搏 " + b.peaks.size()
                    + " 次\n平均心率 " + b.rate() + " 次/分\nRR间期 " + b.rr(true) + "-" + b.rr(false) + " 毫秒\n结论 " + b.result() + "\n";
        });
    }

    static JsonObject record(HealthServer s, String fileId) {
        List<JsonObject> l = s.store.find("ecg", "fileId", fileId);
        if (l.isEmpty()) {
            throw new Fail("0022", "暂无报告");
        }
        return l.get(0);
    }

    static Beats beats(JsonObject e) throws Exception {
        return Beats.of(Files.readAllBytes(Paths.get(text(e, "path"))), text(e, "times"));
    }

    /** The samples of a recorder file and their R peaks: local maxima in the top half of the range, 0.25 s apart at least. */
    static final class Beats {
        final int n;
        final List<Integer> peaks = new ArrayList<>();

        Beats(List<Integer> peaks, int n) {
            this.peaks.addAll(peaks);
            this.n = n;
        }

        /** The beats of a file of R-R intervals whose sum is times seconds, else of a file of samples. */
        static Beats of(byte[] f, String times) {
            ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
            List<Integer> at = new ArrayList<>();
            long sum = 0;
            while (b.remaining() >= 2) {
                int c = b.getShort() & 0xffff;
                sum += c == 0 && b.remaining() >= 4 ? b.getInt() : c;
                at.add((int) (sum * HZ / 250));
            }
            return times != null && !times.isEmpty() && String.valueOf(sum / 250).equals(times) ? new Beats(at, (int) (sum * HZ / 250)) : new Beats(f);
        }

        Beats(byte[] f) {
            int[] x = new int[f.length / 5 * 4];
            for (int i = 0; i + 4 < f.length; i += 5) {
                for (int k = 0; k < 4; k++) {
                    x[i / 5 * 4 + k] = (f[i + k] & 0xff) | (f[i + 4] >> (6 - 2 * k) & 3) << 8;
                }
            }
            n = x.length;
            double mean = 0;
            int max = 0;
            for (int v : x) {
                mean += v / (double) n;
                max = Math.max(max, v);
            }
            double threshold = mean + (max - mean) / 2;
            for (int i = 1; i < n - 1; i++) {
                if (x[i] > threshold && x[i] >= x[i - 1] && x[i] > x[i + 1]
                        && (peaks.isEmpty() || i - peaks.get(peaks.size() - 1) >= HZ / 4)) {
                    peaks.add(i);
                }
            }
        }

        int seconds() {
            return n / HZ;
        }

        /** Beats a minute over the first to the last peak; 0 with fewer than two peaks. */
        int rate() {
            int c = peaks.size();
            return c < 2 ? 0 : Math.round(60f * HZ * (c - 1) / (peaks.get(c - 1) - peaks.get(0)));
        }

        /** The shortest (or longest) interval between peaks in ms. */
        int rr(boolean shortest) {
            int best = shortest ? Integer.MAX_VALUE : 0;
            for (int i = 1; i < peaks.size(); i++) {
                int d = peaks.get(i) - peaks.get(i - 1);
                best = shortest ? Math.min(best, d) : Math.max(best, d);
            }
            return peaks.size() < 2 ? 0 : best * 1000 / HZ;
        }

        String result() {
            int hr = rate();
            if (hr == 0) {
                return "";
            }
            return "平均心率" + hr + "次/分，" + (hr < 60 ? "心动过缓" : hr > 100 ? "心动过速" : "窦性心律")
                    + (rr(false) - rr(true) > 120 ? "，心律不齐" : "");
        }
    }
}

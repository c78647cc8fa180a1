// Stand-in for the ECG cloud (https api.ecg-service.example and api-test.ecg-service.example, one
// server on 443 with the key the build makes): OAuth tokens, and the upload calls UpdateEcg makes,
// both XHJD001104001: the ECG file (multipart, /mini/file/upload) and the record that names it
// (/mini/api/, with a token). Both are kept per user, the userId the SDK sends with each request:
// kind "ecgFile" {id, userId, fileName, size, filePath} and kind "ecg" {reportNo, userId, fileId,
// filePath, takeTime, length, rates, ... as sent}. The uploaded file is kept (path). Portal users
// get a cloud userId (XHJD001103001, kind "ecgUser" {openid, channel, userId}); a user's reports
// are listed newest first in pages (XHJD001105002), and each report (XHJD001105003) and its page
// (/mini/report?reportNo=) give the analysis of the record's file: R peaks of the samples outside
// lead-off seconds, heart rate from their intervals; fewer than 10 s of signal or beats cannot be
// analysed (isNormal "1").
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EcgCloudHandlers {

    static void register(HealthServer s) {
        s.onPath("/oauth/token", r -> {
            JsonObject t = new JsonObject();
            t.addProperty("access_token", UUID.randomUUID().toString());
            t.addProperty("token_type", "Bearer");
            s.store.add("token", "access_token", t);
            return t;
        });
        s.on("XHJD001104001", r -> r.path.endsWith("/file/upload") ? upload(s, r) : submit(s, r));
        s.on("XHJD001103001", r -> user(s, r));
        s.on("XHJD001105002", r -> page(s, r));
        s.on("XHJD001105003", r -> detail(s, r));
        s.onPath("/mini/report", r -> reportPage(s, r));
    }

    static Object upload(HealthServer s, Req r) {
        if (r.file == null) {
            throw new Fail("9999", "no file");
        }
        JsonObject f = new JsonObject();
        f.addProperty("userId", r.arg("userId"));
        f.addProperty("fileName", r.fileName);
        f.addProperty("size", r.fileBytes.length);
        f.addProperty("path", r.file.getPath());
        f = s.store.add("ecgFile", "id", f);
        f.addProperty("filePath", "/mini/file/" + f.get("id").getAsString() + "/" + r.fileName);
        s.store.update("ecgFile", "id", f.get("id").getAsString(), f);
        JsonObject body = new JsonObject();
        body.add("obj", f);
        return body;
    }

    static void authorise(HealthServer s, Req r) {
        String auth = r.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || s.store.find("token", "access_token", auth.substring(7)).isEmpty()) {
            throw new Fail("401", "not authorised");
        }
    }

    static Object submit(HealthServer s, Req r) {
        authorise(s, r);
        if (s.store.find("ecgFile", "id", r.arg("fileId")).isEmpty()) {
            throw new Fail("9999", "no file " + r.arg("fileId"));
        }
        JsonObject rec = new JsonObject();
        r.params.forEach(rec::addProperty);
        rec.addProperty("userId", r.arg("userId"));
        rec = s.store.add("ecg", "reportNo", rec);
        JsonObject data = new JsonObject();
        data.addProperty("reportNo", rec.get("reportNo").getAsString());
        return data(data);
    }

    static JsonObject data(JsonObject data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    /** The cloud user of a portal user (openid), made on the first lookup. */
    static Object user(HealthServer s, Req r) {
        authorise(s, r);
        String openid = r.arg("openid");
        if (openid == null || openid.isEmpty()) {
            throw new Fail("9999", "no openid");
        }
        List<JsonObject> users = s.store.find("ecgUser", "openid", openid);
        if (!users.isEmpty()) {
            return data(users.get(0));
        }
        JsonObject u = new JsonObject();
        u.addProperty("openid", openid);
        u.addProperty("channel", r.arg("channel"));
        return data(s.store.add("ecgUser", "userId", u));
    }

    static Object page(HealthServer s, Req r) {
        authorise(s, r);
        List<JsonObject> all = s.store.find("ecg", "userId", r.arg("userId"));
        all.sort(Comparator.comparingLong((JsonObject o) -> o.get("takeTime").getAsLong()).reversed());
        int size = Integer.parseInt(r.arg("pageSize")), from = Math.min(all.size(), Integer.parseInt(r.arg("pageNum")) * size);
        JsonArray datas = new JsonArray();
        for (JsonObject rec : all.subList(from, Math.min(all.size(), from + size))) {
            JsonObject a = analyse(s, rec), row = new JsonObject();
            for (String k : new String[]{"reportNo", "takeTime", "isNormal", "heartRate", "result"}) {
                if (a.has(k)) {
                    row.add(k, a.get(k));
                }
            }
            datas.add(row);
        }
        JsonObject info = new JsonObject();
        info.add("datas", datas);
        return data(info);
    }

    static JsonObject report(HealthServer s, Req r) {
        List<JsonObject> rec = s.store.find("ecg", "reportNo", r.arg("reportNo"));
        if (rec.isEmpty()) {
            throw new Fail("9999", "no report " + r.arg("reportNo"));
        }
        return analyse(s, rec.get(0));
    }

    static Object detail(HealthServer s, Req r) {
        authorise(s, r);
        JsonObject a = report(s, r);
        a.addProperty("reportUrl", "https://" + r.headers.getFirst("Host") + "/mini/report?reportNo=" + a.get("reportNo").getAsString());
        return data(a);
    }

    static Object reportPage(HealthServer s, Req r) {
        JsonObject a = report(s, r);
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>心电报告</title></head><body><h1>心电报告</h1><table>");
        String[][] rows = {{"测量时间", "takeTime"}, {"测量时长(秒)", "length"}, {"平均心率", "heartRate"}, {"最低心率", "minHeartRate"},
                {"最高心率", "maxHeartRate"}, {"心搏总数", "beats"}, {"分析结果", "result"}};
        for (String[] row : rows) {
            if (a.has(row[1])) {
                h.append("<tr><th>").append(row[0]).append("</th><td>").append(a.get(row[1]).getAsString()).append("</td></tr>");
            }
        }
        return h.append("</table></body></html>").toString();
    }

    /**
     * The record's file as SaveEcgTask writes it: a 10-byte head, then a block a second (seq 2,
     * bat, leadoff, temp 2, 250 samples of 2 bytes, little-endian). R peaks are the highest sample
     * within 0.15 s each side above 60 % of the signal's range; a lead-off second breaks the intervals.
     */
    static JsonObject analyse(HealthServer s, JsonObject rec) {
        JsonObject a = new JsonObject();
        a.add("reportNo", rec.get("reportNo"));
        a.addProperty("takeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(rec.get("takeTime").getAsLong())));
        byte[] b = new byte[0];
        List<JsonObject> f = s.store.find("ecgFile", "id", rec.has("fileId") ? rec.get("fileId").getAsString() : null);
        try {
            b = f.isEmpty() ? b : Files.readAllBytes(Path.of(f.get(0).get("path").getAsString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int blocks = Math.max(0, (b.length - 10) / 506), n = 0, lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        short[] x = new short[blocks * 250];
        ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < blocks; i++) {
            boolean off = b[10 + i * 506 + 3] == 1;
            in.position(10 + i * 506 + 6);
            for (int j = 0; j < 250; j++) {
                x[n] = off ? Short.MAX_VALUE : in.getShort();
                if (x[n] != Short.MAX_VALUE) {
                    lo = Math.min(lo, x[n]);
                    hi = Math.max(hi, x[n]);
                }
                n++;
            }
        }
        int valid = 0, beats = 0, last = -1, rrSum = 0, rrN = 0, rrMin = Integer.MAX_VALUE, rrMax = 0;
        double thr = lo + 0.6 * (hi - lo);
        for (int i = 0; i < n; i++) {
            if (x[i] == Short.MAX_VALUE) {
                last = -1;
                continue;
            }
            valid++;
            boolean peak = x[i] > thr && hi - lo >= 20;
            for (int j = Math.max(0, i - 37); peak && j <= Math.min(n - 1, i + 37); j++) {
                peak = x[j] == Short.MAX_VALUE || (j < i ? x[j] < x[i] : x[j] <= x[i]);
            }
            if (peak) {
                beats++;
                if (last >= 0) {
                    int rr = i - last;
                    rrSum += rr;
                    rrN++;
                    rrMin = Math.min(rrMin, rr);
                    rrMax = Math.max(rrMax, rr);
                }
                last = i;
            }
        }
        a.addProperty("length", String.valueOf(blocks));
        if (valid < 10 * 250 || rrN == 0) {
            a.addProperty("isNormal", "1");
            a.addProperty("result", valid < 10 * 250 ? "有效心电不足10秒，无法分析" : "未检出心搏，无法分析");
            return a;
        }
        int hr = Math.round(15000f * rrN / rrSum);
        a.addProperty("isNormal", "0");
        a.addProperty("heartRate", String.valueOf(hr));
        a.addProperty("minHeartRate", String.valueOf(Math.round(15000f / rrMax)));
        a.addProperty("maxHeartRate", String.valueOf(Math.round(15000f / rrMin)));
        a.addProperty("beats", String.valueOf(beats));
        a.addProperty("result", hr < 60 ? "心动过缓" : hr > 100 ? "心动过速" : "心率正常");
        return a;
    }

    /** TLS with the key in the trust store the tests are given (javax.net.ssl.trustStore). */
    static SSLContext tls() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }
}

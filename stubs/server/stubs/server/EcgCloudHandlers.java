// Stand-in for the ECG cloud (https api.ecg-service.example and api-test.ecg-service.example, one
// server on 443 with the key the build makes): OAuth tokens, and the upload calls UpdateEcg makes,
// both XHJD001104001: the ECG file (multipart, /mini/file/upload) and the record that names it
// (/mini/api/, with a token). Both are kept per user, the userId the SDK sends with each request:
// kind "ecgFile" {id, userId, fileName, size, filePath} and kind "ecg" {reportNo, userId, fileId,
// filePath, takeTime, length, rates, ... as sent}.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EcgCloudHandlers {

    static void register(HealthServer s) {
        s.onPath("/oauth/token", r -> {
            JsonObject t = new JsonObject();
            t.addProperty("access_token", UUID.randomUUID().toString());
            // The app puts type and token together as they come.
            t.addProperty("token_type", "Bearer ");
            t.addProperty("expires_in", 7200);
            s.store.add("token", "access_token", t);
            return t;
        });
        s.on("XHJD001104001", r -> r.path.endsWith("/file/upload") ? upload(s, r) : submit(s, r));
    }

    static Object upload(HealthServer s, Req r) {
        if (r.file == null) {
            throw new Fail("9999", "no file");
        }
        JsonObject f = new JsonObject();
        f.addProperty("userId", r.arg("userId"));
        f.addProperty("fileName", r.fileName);
        f.addProperty("size", r.fileBytes.length);
        f = s.store.add("ecgFile", "id", f);
        f.addProperty("filePath", "/mini/file/" + f.get("id").getAsString() + "/" + r.fileName);
        s.store.update("ecgFile", "id", f.get("id").getAsString(), f);
        JsonObject body = new JsonObject();
        body.add("obj", f);
        return body;
    }

    static Object submit(HealthServer s, Req r) {
        String auth = r.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || s.store.find("token", "access_token", auth.substring(7)).isEmpty()) {
            throw new Fail("401", "not authorised");
        }
        if (s.store.find("ecgFile", "id", r.arg("fileId")).isEmpty()) {
            throw new Fail("9999", "no file " + r.arg("fileId"));
        }
        JsonObject rec = new JsonObject();
        r.params.forEach(rec::addProperty);
        rec.addProperty("userId", r.arg("userId"));
        rec = s.store.add("ecg", "reportNo", rec);
        JsonObject data = new JsonObject(), body = new JsonObject();
        data.addProperty("reportNo", rec.get("reportNo").getAsString());
        body.add("data", data);
        return body;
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

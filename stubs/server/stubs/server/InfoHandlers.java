// Stand-in server handlers for the member profile ("profile", by userNo), the health account
// ("life", by memberNo) and the member photo upload (files kept under the server's temp dir).
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public final class InfoHandlers {

    /** The profile fields a member may edit, with the form of their values. */
    static final Map<String, String> FIELDS = Map.of("name", ".+", "sex", "[12]", "maritalStatus", "[12]0",
            "birthday", "(19|20)\\d\\d(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])");
    static final String[] LIFE = {"drinkFreqCode", "alcoholType", "startDrinkAge", "dailyDrinkAmt", "stopDrinkMark",
            "stopDrinkAge", "smokeStatusCode", "startSmokeAge", "dailySmokeAmt", "stopSmokeAge", "eatingHabitCode"};

    static void register(HealthServer s) {
        // C011: the member's profile.
        s.on("C011", r -> profile(s, r.arg("memberNo")));
        // C012: sets one profile field, checked against its form.
        s.on("C012", r -> {
            String key = r.arg("key"), value = r.arg("value");
            if (!FIELDS.containsKey(key) || value == null || !value.matches(FIELDS.get(key))) {
                throw new Fail("0001", "内容不正确");
            }
            return set(s, r.arg("memberNo"), key, value);
        });
        // C015: the member photo, a path the upload gave.
        s.on("C015", r -> set(s, r.arg("memberNo"), "headPhoto", r.arg("path")));
        // C016: the member's health account, empty while nothing is recorded.
        s.on("C016", r -> {
            List<JsonObject> l = s.store.find("life", "memberNo", r.arg("memberNo"));
            return l.isEmpty() ? new JsonObject() : l.get(0);
        });
        // C017: applies every health-account field sent.
        s.on("C017", r -> {
            JsonObject changes = new JsonObject();
            for (String k : LIFE) {
                if (r.arg(k) != null) {
                    changes.addProperty(k, r.arg(k));
                }
            }
            if (s.store.update("life", "memberNo", r.arg("memberNo"), changes) == 0) {
                changes.addProperty("memberNo", r.arg("memberNo"));
                s.store.add("life", "memberNo", changes);
            }
            return null;
        });
        // Photo upload (part "url"): {result, filePath, message}; images (PNG or JPEG) only.
        s.onPath("/BaseServer/upload", r -> {
            JsonObject o = new JsonObject();
            boolean image = image(r);
            o.addProperty("result", image);
            if (image) {
                JsonObject f = new JsonObject();
                f.addProperty("name", r.file.getName());
                f.addProperty("path", r.file.getPath());
                s.store.add("file", "name", f);
                o.addProperty("filePath", "http://health.example:8080/BaseServer/file?name=" + r.file.getName());
            } else {
                o.addProperty("message", "请上传图片");
            }
            return o;
        });
        // An uploaded file's bytes.
        s.onPath("/BaseServer/file", r -> Files.readAllBytes(Paths.get(
                s.store.find("file", "name", r.arg("name")).get(0).get("path").getAsString())));
    }

    /** Whether the uploaded file is a PNG or JPEG picture. */
    static boolean image(Req r) {
        return r.fileBytes != null && r.fileBytes.length > 3 && (r.fileBytes[1] == 'P' && r.fileBytes[2] == 'N'
                || (r.fileBytes[0] & 0xff) == 0xff && (r.fileBytes[1] & 0xff) == 0xd8);
    }

    static JsonObject profile(HealthServer s, String memberNo) {
        List<JsonObject> l = s.store.find("profile", "userNo", memberNo);
        if (l.isEmpty()) {
            throw new Fail("0022", "用户不存在");
        }
        return l.get(0);
    }

    static Object set(HealthServer s, String memberNo, String key, String value) {
        JsonObject change = new JsonObject();
        change.addProperty(key, value);
        if (s.store.update("profile", "userNo", memberNo, change) == 0) {
            throw new Fail("0022", "用户不存在");
        }
        return null;
    }
}

// Stand-in server handlers for the bio records (blood sugar 29, urine sugar 30, uric acid 31,
// cholesterol 32), kept per member in the store's "bio" list.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public final class BioHandlers {

    static void register(HealthServer s) {
        // C045: the member's records of one type (1..4) newest first, from offset pb, ps of them.
        s.on("C045", r -> {
            if (r.arg("userNo") == null) {
                throw new Fail("0022", "用户不存在");
            }
            String checkType = String.valueOf(28 + Integer.parseInt(r.arg("type")));
            List<JsonObject> list = s.store.find("bio", "userNo", r.arg("userNo")).stream()
                    .filter(b -> checkType.equals(b.get("checkType").getAsString()))
                    .sorted(Comparator.comparing((JsonObject b) -> b.get("takeTime").getAsString()).reversed())
                    .collect(Collectors.toList());
            int pb = r.arg("pb") == null ? 0 : Integer.parseInt(r.arg("pb"));
            int ps = r.arg("ps") == null ? list.size() : Integer.parseInt(r.arg("ps"));
            return list.subList(Math.min(pb, list.size()), Math.min(pb + ps, list.size()));
        });
        // A143: deletes one record by its checkid.
        s.on("A143", r -> {
            if (s.store.delete("bio", "checkid", r.arg("id")) == 0) {
                throw new Fail("0022", "没有该记录");
            }
            return null;
        });
    }
}

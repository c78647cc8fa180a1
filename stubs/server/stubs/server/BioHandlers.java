// Stand-in server handlers for the bio records (blood sugar 29, urine sugar 30, uric acid 31,
// cholesterol 32), kept per member in the store's "bio" list.
package stubs.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public final class BioHandlers {

    static void register(HealthServer s) {
        // C045: the member's records of one type (1..4) newest first, from offset pb, ps of them;
        // with week 0/1/2 only those taken in the last 7/30/90 days, today included.
        s.on("C045", r -> {
            if (r.arg("userNo") == null) {
                throw new Fail("0022", "用户不存在");
            }
            String checkType = String.valueOf(28 + Integer.parseInt(r.arg("type")));
            String from = r.arg("week") == null ? ""
                    : LocalDate.now().minusDays(new int[]{6, 29, 89}[Integer.parseInt(r.arg("week"))]).toString();
            List<JsonObject> list = s.store.find("bio", "userNo", r.arg("userNo")).stream()
                    .filter(b -> checkType.equals(b.get("checkType").getAsString()))
                    .filter(b -> b.get("takeTime").getAsString().compareTo(from) >= 0)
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
        // C076: stores one reading of a member (checkType 29..32, remarks = blood-sugar slot).
        s.on("C076", r -> {
            if (r.arg("userNo") == null) {
                throw new Fail("0022", "用户不存在");
            }
            if (!String.valueOf(r.arg("checkType")).matches("29|3[0-2]") || r.arg("val") == null || r.arg("takeTime") == null) {
                throw new Fail("0022", "数据不完整");
            }
            JsonObject b = new JsonObject();
            for (String k : new String[]{"userNo", "checkType", "remarks", "val", "takeTime", "deviceId"}) {
                b.addProperty(k, r.arg(k));
            }
            s.store.add("bio", "checkid", b);
            return null;
        });
    }
}

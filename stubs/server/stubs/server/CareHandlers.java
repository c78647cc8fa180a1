// Stand-in server handlers for the care settings: SMS codes and the member accounts they admit,
// and per member the blood-pressure and heart-rate alarm limits, family contacts, the reminder
// message switch and the reminders.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public final class CareHandlers {

    private static final Random RANDOM = new Random();

    static void register(HealthServer s) {
        Store st = s.store;
        // C001: a new 6-digit code for this phone and purpose (type), replacing the one before.
        s.on("C001", r -> {
            String mobile = r.arg("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new Fail("0021", "手机号码不正确");
            }
            String key = r.arg("type") + ":" + mobile;
            st.delete("code", "key", key);
            st.add("code", "key", rec("key", key, "code", String.format("%06d", RANDOM.nextInt(1_000_000))));
            return null;
        });
        // C002: adds a member account for the user when the code sent for type 04 matches; the
        // code is used up. Returns the member.
        s.on("C002", r -> {
            String key = "04:" + r.arg("mobile");
            List<JsonObject> codes = st.find("code", "key", key);
            if (codes.isEmpty() || !codes.get(0).get("code").getAsString().equals(r.arg("code"))) {
                throw new Fail("0023", "验证码错误");
            }
            if (st.find("member", "userNo", r.arg("userNo")).stream()
                    .anyMatch(m -> m.get("mobile").getAsString().equals(r.arg("mobile")))) {
                throw new Fail("0024", "该成员已添加");
            }
            st.delete("code", "key", key);
            return st.add("member", "memberNo", rec("userNo", r.arg("userNo"), "mobile", r.arg("mobile"), "nickName", r.arg("nickName")));
        });
        // One record of alarm limits per member: read (or null), and saved over the old one.
        s.on("C050", r -> first(st, "bp", member(r)));
        s.on("C051", r -> save(st, "bp", r, "dbpUpperLimit", "dbpLowerLimit", "sbpUpperLimit", "sbpLowerLimit"));
        s.on("C052", r -> first(st, "hr", member(r)));
        s.on("C053", r -> save(st, "hr", r, "upperLimit", "lowerLimit"));
        // The member's family contacts; name and phone are required; one field changes at a time.
        s.on("C054", r -> st.find("family", "memberNo", member(r)));
        s.on("C055", r -> {
            if (r.arg("name") == null || r.arg("phone") == null) {
                throw new Fail("0022", "请输入姓名和手机号");
            }
            return st.add("family", "familyId", rec("memberNo", member(r), "name", r.arg("name"), "phone", r.arg("phone"),
                    "mobile", r.arg("mobile"), "priority", r.arg("priority"), "relationship", r.arg("relationship")));
        });
        s.on("C056", r -> {
            String key = String.valueOf(r.arg("key"));
            if (!key.matches("phone|mobile|priority")) {
                throw new Fail("0022", "不能修改" + key);
            }
            return change(st, "family", "familyId", r.arg("familyId"), rec(key, r.arg("value")));
        });
        // The member's reminder message switch: read (or null) and saved.
        s.on("C061", r -> first(st, "setting", member(r)));
        s.on("C062", r -> save(st, "setting", r, "sendMsgFlag"));
        // The member's reminders by time of day; added, and their text changed.
        s.on("C063", r -> st.find("remind", "memberNo", member(r)).stream()
                .sorted(Comparator.comparing((JsonObject o) -> o.get("remindTime").getAsString()))
                .collect(Collectors.toList()));
        s.on("C064", r -> st.add("remind", "remindId", rec("memberNo", member(r), "reclyType", r.arg("reclyType"),
                "reclyTime", r.arg("reclyTime"), "remindTime", r.arg("remindTime"), "remindContent", r.arg("remindContent"))));
        s.on("C065", r -> change(st, "remind", "remindId", r.arg("remindId"), rec("remindContent", r.arg("remindContent"))));
    }

    static String member(Req r) {
        if (r.arg("memberNo") == null) {
            throw new Fail("0022", "用户不存在");
        }
        return r.arg("memberNo");
    }

    /** A record of the key, value pairs whose value is not null. */
    static JsonObject rec(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.addProperty(kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    static JsonObject first(Store st, String kind, String member) {
        List<JsonObject> l = st.find(kind, "memberNo", member);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Saves the given fields as the member's one record of this kind, numbered in warringId. */
    static Object save(Store st, String kind, Req r, String... fields) {
        JsonObject o = rec("memberNo", member(r));
        for (String f : fields) {
            o.addProperty(f, r.arg(f));
        }
        if (st.update(kind, "memberNo", member(r), o) == 0) {
            st.add(kind, "warringId", o);
        }
        return null;
    }

    static Object change(Store st, String kind, String idField, String id, JsonObject changes) {
        if (st.update(kind, idField, id, changes) == 0) {
            throw new Fail("0022", "没有该记录");
        }
        return null;
    }
}

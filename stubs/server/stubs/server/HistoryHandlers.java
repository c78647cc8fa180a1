// Stand-in server handlers for the medical history lists H0, H1 and H2 (kinds "h0", "h1", "h2"),
// kept per member, and the member's family diseases (kind "dis").
package stubs.server;

import com.google.gson.JsonObject;

public final class HistoryHandlers {

    static void register(HealthServer s) {
        history(s, "h0", "C201", "C202", "C203");
        history(s, "h1", "C204", "C205", "C206");
        history(s, "h2", "C207", "C208", "C209");
        // C220: the member's family diseases, one flag string per member.
        s.on("C220", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("userNo", member(r));
            d.addProperty("familyDiseases", r.arg("familyDiseases"));
            if (s.store.update("dis", "userNo", member(r), d) == 0) {
                s.store.add("dis", "userNo", d);
            }
            return null;
        });
    }

    /** list: the member's entries; edit: adds an entry sent without id, else changes the member's entry; delete by id. */
    static void history(HealthServer s, String kind, String list, String edit, String delete) {
        s.on(list, r -> s.store.find(kind, "userNo", member(r)));
        s.on(edit, r -> {
            JsonObject e = r.body.deepCopy();
            e.addProperty("userNo", member(r));
            if (r.arg("id") == null) {
                return s.store.add(kind, "id", e);
            }
            own(s, kind, r);
            s.store.update(kind, "id", r.arg("id"), e);
            return null;
        });
        s.on(delete, r -> {
            own(s, kind, r);
            s.store.delete(kind, "id", r.arg("id"));
            return null;
        });
    }

    static String member(Req r) {
        if (r.arg("userNo") == null) {
            throw new Fail("0022", "用户不存在");
        }
        return r.arg("userNo");
    }

    static void own(HealthServer s, String kind, Req r) {
        if (s.store.find(kind, "id", r.arg("id")).stream()
                .noneMatch(e -> member(r).equals(e.get("userNo").getAsString()))) {
            throw new Fail("0022", "没有该记录");
        }
    }
}

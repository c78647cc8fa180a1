// Stand-in server helper: records kept in memory, one list per kind (a functionId family), shared
// by the handlers of one server. Records go in and come out as copies.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Store {

    private final Map<String, List<JsonObject>> kinds = new HashMap<>();
    private long next;

    private List<JsonObject> of(String kind) {
        return kinds.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Stores rec, numbering it in idField unless it has a value there; returns the stored record. */
    public synchronized JsonObject add(String kind, String idField, JsonObject rec) {
        JsonObject r = rec.deepCopy();
        if (str(r.get(idField)) == null) {
            r.addProperty(idField, String.valueOf(++next));
        }
        of(kind).add(r);
        return r.deepCopy();
    }

    public synchronized List<JsonObject> list(String kind) {
        return find(kind, null, null);
    }

    /** Records whose field has this value (as text); every record when field is null. */
    public synchronized List<JsonObject> find(String kind, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : of(kind)) {
            if (field == null || Objects.equals(value, str(r.get(field)))) {
                out.add(r.deepCopy());
            }
        }
        return out;
    }

    /** Copies the members of changes into each record whose field has this value; returns the count. */
    public synchronized int update(String kind, String field, String value, JsonObject changes) {
        int n = 0;
        for (JsonObject r : of(kind)) {
            if (Objects.equals(value, str(r.get(field)))) {
                changes.entrySet().forEach(e -> r.add(e.getKey(), e.getValue().deepCopy()));
                n++;
            }
        }
        return n;
    }

    /** Removes the records whose field has this value; returns the count. */
    public synchronized int delete(String kind, String field, String value) {
        List<JsonObject> list = of(kind);
        int n = list.size();
        list.removeIf(r -> Objects.equals(value, str(r.get(field))));
        return n - list.size();
    }

    public synchronized void clear() {
        kinds.clear();
    }
}

// Stand-in server handlers for the service screens: questions to the doctor, record photo sets,
// heart-rate and step readings, videos, service packages, service points and phone sign-up.
// Records are kept per member in the store; uploaded photos are served back under /BaseServer/files/.
package stubs.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class ServiceHandlers {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String member(Req r) throws Fail {
        if (r.arg("userNo") == null) {
            throw new Fail("0022", "用户不存在");
        }
        return r.arg("userNo");
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** The records sorted on a field, newest (largest) first. */
    static List<JsonObject> newest(List<JsonObject> list, String field) {
        list.sort(Comparator.comparing((JsonObject o) -> str(o, field)).reversed());
        return list;
    }

    static JsonObject one(Store st, String kind, String field, String value) throws Fail {
        List<JsonObject> l = st.find(kind, field, value);
        if (l.isEmpty()) {
            throw new Fail("0022", "没有该记录");
        }
        return l.get(0);
    }

    static JsonObject rec(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The latest SMS code sent to the phone for this purpose (C001) must be given back; it is used up. */
    static void checkCode(Store st, Req r) throws Fail {
        String key = r.arg("type") + ":" + r.arg("mobile");
        List<JsonObject> l = st.find("code", "key", key);
        if (l.isEmpty() || !str(l.get(0), "code").equals(r.arg("code"))) {
            throw new Fail("0022", "验证码错误");
        }
        st.delete("code", "key", key);
    }

    static void register(HealthServer s) {
        Store st = s.store;
        // C410/C411: the member's questions newest first; a new question (times as the database gives them).
        s.on("C410", r -> newest(st.find("message", "userNo", member(r)), "createTime"));
        s.on("C411", r -> {
            String content = r.arg("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Fail("0022", "内容不能为空");
            }
            return st.add("message", "id", rec("userNo", member(r), "content", content, "createTime", now() + ".0"));
        });
        // C412..C417: photo sets of type 1 (medical-record pages) or 2 (check sheets) and their photos.
        s.on("C412", r -> newest(st.find("data", "userNo", member(r)).stream()
                .filter(d -> str(d, "type").equals(r.arg("type"))).collect(Collectors.toList()), "uploadListDateTime"));
        s.on("C413", r -> {
            one(st, "data", "id", r.arg("id"));
            st.delete("data", "id", r.arg("id"));
            return st.delete("dataFile", "id", r.arg("id"));
        });
        s.on("C414", r -> {
            JsonObject d = rec("mark", str(one(st, "data", "id", r.arg("id")), "mark"));
            d.add("list", HealthServer.GSON.toJsonTree(st.find("dataFile", "id", r.arg("id"))));
            return d;
        });
        s.on("C415", r -> {
            if (st.delete("dataFile", "fileId", r.arg("fileId")) == 0) {
                throw new Fail("0022", "没有该照片");
            }
            return null;
        });
        s.on("C416", r -> {
            one(st, "data", "id", r.arg("id"));
            if (r.fileBytes == null || r.fileBytes.length == 0) {
                throw new Fail("0022", "没有文件");
            }
            byte[] bytes = r.fileBytes;
            JsonObject f = st.add("dataFile", "fileId", rec("id", r.arg("id")));
            String path = "/BaseServer/files/" + str(f, "fileId") + ".jpg";
            s.onPath(path, x -> bytes);
            JsonObject changes = rec("filePath", "http://" + r.headers.getFirst("Host") + path);
            st.update("dataFile", "fileId", str(f, "fileId"), changes);
            st.update("data", "id", r.arg("id"), rec("uploadListDateTime", now()));
            return rec("id", r.arg("id"), "fileId", str(f, "fileId"));
        });
        s.on("C417", r -> {
            String mark = r.arg("mark") == null ? "" : r.arg("mark");
            if (r.arg("id") == null) {
                return st.add("data", "id", rec("userNo", member(r), "type", r.arg("type"), "mark", mark,
                        "uploadListDateTime", now()));
            }
            one(st, "data", "id", r.arg("id"));
            st.update("data", "id", r.arg("id"), rec("mark", mark));
            return one(st, "data", "id", r.arg("id"));
        });
        // C418: the latest heart rate, and the hourly averages of its day.
        s.on("C418", r -> {
            List<JsonObject> all = newest(st.find("heartRate", "userNo", member(r)), "takeTime");
            JsonObject out = new JsonObject();
            TreeMap<String, int[]> hours = new TreeMap<>();
            if (!all.isEmpty()) {
                out.addProperty("heartRate", str(all.get(0), "heartRate"));
                String day = str(all.get(0), "takeTime").substring(0, 10);
                for (JsonObject o : all) {
                    if (str(o, "takeTime").startsWith(day)) {
                        int[] sum = hours.computeIfAbsent(str(o, "takeTime").substring(0, 13), k -> new int[2]);
                        sum[0] += Integer.parseInt(str(o, "heartRate"));
                        sum[1]++;
                    }
                }
            }
            List<JsonObject> list = new ArrayList<>();
            hours.forEach((h, sum) -> list.add(rec("takeTime", h + ":00:00", "heartRate", String.valueOf(sum[0] / sum[1]))));
            out.add("list", HealthServer.GSON.toJsonTree(list));
            return out;
        });
        // C419: the daily step totals of the last 7 days with readings, and the latest day's total.
        s.on("C419", r -> {
            TreeMap<String, Integer> days = new TreeMap<>();
            for (JsonObject o : st.find("step", "userNo", member(r))) {
                days.merge(str(o, "take_time").substring(0, 10), Integer.parseInt(str(o, "step_count")), Integer::sum);
            }
            while (days.size() > 7) {
                days.pollFirstEntry();
            }
            List<JsonObject> list = new ArrayList<>();
            days.forEach((d, n) -> list.add(rec("take_time", d + " 00:00:00", "step_count", String.valueOf(n))));
            JsonObject out = new JsonObject();
            out.addProperty("step_count", days.isEmpty() ? "0" : String.valueOf(days.lastEntry().getValue()));
            out.add("list", HealthServer.GSON.toJsonTree(list));
            return out;
        });
        // C420: the health videos.
        s.on("C420", r -> st.list("video"));
        // C421/C422: activates a card's package for the member (once per card); the member's packages.
        s.on("C421", r -> {
            List<JsonObject> cards = st.find("card", "cardId", r.arg("cardId"));
            if (cards.isEmpty() || !str(cards.get(0), "code").equals(r.arg("code"))) {
                throw new Fail("0022", "卡号或激活码错误");
            }
            JsonObject card = cards.get(0);
            if (!str(card, "userNo").isEmpty()) {
                throw new Fail("0022", "该卡已激活");
            }
            st.update("card", "cardId", r.arg("cardId"), rec("userNo", member(r)));
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DATE, Integer.parseInt(str(card, "days")));
            return st.add("package", "id", rec("userNo", member(r), "cardId", r.arg("cardId"),
                    "mealName", str(card, "mealName"), "content", str(card, "content"), "activeTime", now().substring(0, 10),
                    "endTime", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime())));
        });
        s.on("C422", r -> newest(st.find("package", "userNo", member(r)), "activeTime"));
        // C423..C425: the hot and all service points; moves a user to a point.
        s.on("C423", r -> st.find("clinic", "hot", "1"));
        s.on("C424", r -> st.list("clinic"));
        s.on("C425", r -> {
            JsonObject c = one(st, "clinic", "clinicId", r.arg("hospitalId"));
            JsonObject changes = rec("hospitalId", str(c, "clinicId"), "hospitalName", str(c, "clinicName"));
            if (st.update("user", "userNo", member(r), changes) == 0) {
                changes.addProperty("userNo", member(r));
                st.add("user", "userNo", changes);
            }
            return null;
        });
        // C427, C428: binds the phone to an outside sign-in; registers a user.
        s.on("C427", r -> {
            checkCode(st, r);
            st.delete("bind", "openId", r.arg("openId"));
            return st.add("bind", "openId", rec("openId", r.arg("openId"), "mobile", r.arg("mobile"),
                    "clinicId", r.arg("clinicId")));
        });
        s.on("C428", r -> {
            if (r.arg("password") == null || r.arg("password").length() < 6) {
                throw new Fail("0022", "密码不能少于6位");
            }
            if (!st.find("user", "mobile", r.arg("mobile")).isEmpty()) {
                throw new Fail("0022", "该手机号已注册");
            }
            checkCode(st, r);
            return st.add("user", "userNo", rec("mobile", r.arg("mobile"), "password", r.arg("password"),
                    "hospitalId", r.arg("clinicId")));
        });
    }
}

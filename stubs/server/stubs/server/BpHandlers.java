// Stand-in server handlers for blood pressure: the members' readings (kind "bp"), the summaries
// and weekly/monthly reports computed from them, and the doctors' plans (kind "advice", its items
// in "planItem", each switched-on item a "schedule" whose id is the item's jssid).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public final class BpHandlers {

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(HealthServer s) {
        // C072: the member's readings newest first, from offset pb, ps of them.
        s.on("C072", r -> {
            List<JsonObject> list = readings(s, user(r));
            int pb = r.arg("pb") == null ? 0 : Integer.parseInt(r.arg("pb"));
            int ps = r.arg("ps") == null ? list.size() : Integer.parseInt(r.arg("ps"));
            return list.subList(Math.min(pb, list.size()), Math.min(pb + ps, list.size()));
        });
        // A145: deletes one reading by its bpId.
        s.on("A145", r -> {
            if (s.store.delete("bp", "bpId", r.arg("id")) == 0) {
                throw new Fail("0022", "没有该记录");
            }
            return null;
        });
        // C077: a reading entered by hand.
        s.on("C077", r -> add(s, r, r.arg("takeTime"), "userNo", "shr", "dia", "hr"));
        // C073: a reading measured by a device and uploaded later.
        s.on("C073", r -> add(s, r, r.arg("dt"), "userNo", "dev", "deviceType", "shr", "dia", "hr", "lon", "lat"));
        // C151: the summary of the last month (1, 3 or 6) against the member's target.
        s.on("C151", r -> manger(s, user(r), Integer.parseInt(r.arg("month"))));
        // C152: the weekly (type 1) or monthly (type 2) periods that have readings, newest first.
        s.on("C152", r -> {
            boolean week = "1".equals(r.arg("type"));
            return readings(s, user(r)).stream().map(b -> start(day(b), week)).distinct().map(d -> {
                JsonObject o = new JsonObject();
                o.addProperty("rid", d.toString());
                o.addProperty("startdate", d.toString());
                o.addProperty("enddate", end(d, week).toString());
                return o;
            }).collect(Collectors.toList());
        });
        // C153: one report (rid = its first day), by default the latest period with readings.
        s.on("C153", r -> report(s, user(r), "1".equals(r.arg("type")), r.arg("rid")));
        // The report file ReportDetailBean.fileName names: the report as text.
        s.onPath("/BaseServer/report.txt", r -> {
            JsonObject d = report(s, r.arg("userNo"), "1".equals(r.arg("type")), r.arg("rid"));
            StringBuilder b = new StringBuilder("血压报告 " + d.get("startdate").getAsString() + " - "
                    + d.get("enddate").getAsString() + "\n");
            d.getAsJsonArray("list").forEach(e -> b.append(e.getAsJsonObject().get("dt").getAsString()).append(' ')
                    .append(bp(e.getAsJsonObject())).append('\n'));
            d.getAsJsonArray("analyseList").forEach(e -> b.append(e.getAsString()).append('\n'));
            return b.toString();
        });
        // C154: the member's latest advice with its measuring items and medicines; status "1"
        // while any item is switched on.
        s.on("C154", r -> {
            List<JsonObject> advice = s.store.find("advice", "userNo", user(r));
            if (advice.isEmpty()) {
                throw new Fail("0022", "暂无医嘱");
            }
            JsonObject a = advice.get(advice.size() - 1);
            JsonArray archive = new JsonArray(), medlist = new JsonArray();
            boolean on = false;
            for (JsonObject i : s.store.find("planItem", "adviceId", a.get("adviceId").getAsString())) {
                on |= !text(i, "jssid").isEmpty();
                ("med".equals(text(i, "kind")) ? medlist : archive).add(i);
            }
            a.add("archive", archive);
            a.add("medlist", medlist);
            a.addProperty("status", on ? "1" : "0");
            return a;
        });
        // C155 / C156: switches on a measuring item (for its period) or a medicine; the reply is
        // the jssid of its new schedule.
        s.on("C155", r -> open(s, r, "archive"));
        s.on("C156", r -> open(s, r, "med"));
        // C157: switches off the item with this jssid.
        s.on("C157", r -> {
            JsonObject off = new JsonObject();
            off.addProperty("jssid", "");
            if (r.arg("jssid") == null || s.store.update("planItem", "jssid", r.arg("jssid"), off) == 0) {
                throw new Fail("0022", "计划不存在");
            }
            s.store.delete("schedule", "jssid", r.arg("jssid"));
            return null;
        });
    }

    static String user(Req r) {
        if (r.arg("userNo") == null) {
            throw new Fail("0022", "用户不存在");
        }
        return r.arg("userNo");
    }

    static String text(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int num(JsonObject o, String k) {
        return Integer.parseInt(text(o, k));
    }

    static String bp(JsonObject b) {
        return text(b, "shr") + "/" + text(b, "dia");
    }

    static LocalDate day(JsonObject b) {
        return LocalDateTime.parse(text(b, "dt"), DT).toLocalDate();
    }

    static LocalDate start(LocalDate d, boolean week) {
        return week ? d.with(DayOfWeek.MONDAY) : d.withDayOfMonth(1);
    }

    static LocalDate end(LocalDate start, boolean week) {
        return week ? start.plusDays(6) : start.plusMonths(1).minusDays(1);
    }

    /** The member's readings newest first. */
    static List<JsonObject> readings(HealthServer s, String user) {
        return s.store.find("bp", "userNo", user).stream()
                .sorted(Comparator.comparing((JsonObject b) -> text(b, "dt")).reversed()).collect(Collectors.toList());
    }

    static JsonObject add(HealthServer s, Req r, String dt, String... keys) {
        user(r);
        JsonObject b = new JsonObject();
        for (String k : keys) {
            String[] as = k.split("="); // "kept=sent" when the caller sends it under another name
            b.addProperty(as[0], r.arg(as[as.length - 1]));
        }
        try {
            b.addProperty("dt", LocalDateTime.parse(dt, DT).format(DT));
            num(b, "shr");
            num(b, "dia");
        } catch (RuntimeException e) {
            throw new Fail("0001", "数据格式不正确");
        }
        if (num(b, "shr") <= num(b, "dia")) {
            throw new Fail("0001", "收缩压不大于舒张压");
        }
        s.store.add("bp", "bpId", b);
        return null;
    }

    /** The member's target {systolic, diastolic}: the top of the latest advice, else 140/90. */
    static int[] target(HealthServer s, String user) {
        List<JsonObject> a = s.store.find("advice", "userNo", user);
        return a.isEmpty() ? new int[]{140, 90}
                : new int[]{num(a.get(a.size() - 1), "shrTop"), num(a.get(a.size() - 1), "diaTop")};
    }

    /** Count, readings on target, averages and extremes of a list of readings. */
    static final class Stats {
        final int n, met, avgS, avgD;
        final double sd;
        final JsonObject high, low;

        Stats(List<JsonObject> l, int[] t) {
            n = l.size();
            met = (int) l.stream().filter(b -> num(b, "shr") < t[0] && num(b, "dia") < t[1]).count();
            double s = l.stream().mapToInt(b -> num(b, "shr")).average().orElse(0);
            avgS = (int) Math.round(s);
            avgD = (int) Math.round(l.stream().mapToInt(b -> num(b, "dia")).average().orElse(0));
            sd = Math.sqrt(l.stream().mapToDouble(b -> Math.pow(num(b, "shr") - s, 2)).average().orElse(0));
            high = l.stream().max(Comparator.comparingInt(b -> num(b, "shr"))).orElse(null);
            low = l.stream().min(Comparator.comparingInt(b -> num(b, "shr"))).orElse(null);
        }

        int rate() {
            return n == 0 ? 0 : met * 100 / n;
        }

        String advice() {
            return met == n ? "血压控制达标，请保持当前的用药和生活方式" : "血压未完全达标，请遵医嘱服药，低盐饮食，规律测量";
        }
    }

    static JsonObject manger(HealthServer s, String user, int months) {
        LocalDate to = LocalDate.now(), from = to.minusMonths(months);
        List<JsonObject> l = readings(s, user).stream().filter(b -> !day(b).isBefore(from)).collect(Collectors.toList());
        int[] t = target(s, user);
        Stats st = new Stats(l, t);
        JsonObject o = new JsonObject();
        o.addProperty("bPTarget", t[0] + "/" + t[1]);
        o.addProperty("cycleTime", from + " 至 " + to);
        if (st.n > 0) {
            o.addProperty("bPStandardLevel", "测量" + st.n + "次，达标" + st.met + "次|达标率" + st.rate() + "%");
            o.addProperty("variationDegree", String.format("收缩压标准差%.1fmmHg", st.sd));
            o.addProperty("instructions", "平均血压" + st.avgS + "/" + st.avgD + "mmHg|最高" + bp(st.high)
                    + "mmHg|最低" + bp(st.low) + "mmHg");
            o.addProperty("suggestion", st.advice());
            List<JsonObject> h = new ArrayList<>(l.subList(0, Math.min(30, l.size())));
            Collections.reverse(h);
            o.addProperty("bPHistory", h.stream().map(b -> text(b, "dia") + "/" + text(b, "shr") + "/" + text(b, "dt"))
                    .collect(Collectors.joining("|")));
        }
        return o;
    }

    static JsonObject report(HealthServer s, String user, boolean week, String rid) {
        List<JsonObject> all = readings(s, user);
        if (all.isEmpty()) {
            throw new Fail("0022", "暂无报告");
        }
        LocalDate from = rid == null ? start(day(all.get(0)), week) : LocalDate.parse(rid), to = end(from, week);
        List<JsonObject> l = all.stream().filter(b -> !day(b).isBefore(from) && !day(b).isAfter(to))
                .collect(Collectors.toList());
        int[] t = target(s, user);
        Stats st = new Stats(l, t);
        JsonObject o = new JsonObject();
        o.addProperty("startdate", from.toString());
        o.addProperty("enddate", to.toString());
        o.addProperty("targetShr", String.valueOf(t[0]));
        o.addProperty("targetDia", String.valueOf(t[1]));
        o.addProperty("risk", "平均血压" + st.avgS + "/" + st.avgD + "mmHg，超标" + (st.n - st.met) + "次");
        o.addProperty("riskLvl", st.avgS >= 160 || st.avgD >= 100 ? "高危" : st.avgS >= 140 || st.avgD >= 90 ? "中危" : "低危");
        JsonArray list = new JsonArray(), analyse = new JsonArray(), suggest = new JsonArray();
        l.forEach(list::add);
        o.add("list", list);
        analyse.add("测量" + st.n + "次，平均血压" + st.avgS + "/" + st.avgD + "mmHg");
        if (st.n > 0) {
            analyse.add("最高" + bp(st.high) + "mmHg（" + text(st.high, "dt") + "）");
        }
        analyse.add("达标率" + st.rate() + "%");
        suggest.add(st.advice());
        o.add("analyseList", analyse);
        o.add("suggestList", suggest);
        o.addProperty("fileName", "report.txt?userNo=" + user + "&type=" + (week ? 1 : 2) + "&rid=" + from);
        return o;
    }

    static String open(HealthServer s, Req r, String kind) {
        for (JsonObject i : s.store.find("planItem", "adviceId", r.arg("adviceId"))) {
            if (kind.equals(text(i, "kind")) && text(i, "item").equals(r.arg("item"))) {
                JsonObject sch = i.deepCopy();
                sch.remove("jssid");
                sch.addProperty("periodUnit", r.arg("periodUnit"));
                JsonObject on = s.store.add("schedule", "jssid", sch);
                JsonObject change = new JsonObject();
                change.addProperty("jssid", text(on, "jssid"));
                s.store.update("planItem", "itemId", text(i, "itemId"), change);
                return text(on, "jssid");
            }
        }
        throw new Fail("0022", "计划不存在");
    }
}

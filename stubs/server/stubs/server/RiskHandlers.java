// Stand-in server handlers for the risk assessments: each assessment's commit (its own functionId)
// scores the answers sent with that assessment's model, answers the result with advice drawn from
// the answers, and keeps it for the member when isSave is "1" (kind "fxpg"); C099 lists the
// member's kept results newest first, ps of them from offset pb.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class RiskHandlers {

    static final String[] LEVELS = {"低危", "中危", "高危"};

    static void register(HealthServer s) {
        commit(s, "C231", r -> years(r, "type") + "年高血压", RiskHandlers::hypertension);
        commit(s, "C232", r -> "2年冠心病", r -> over(2, chd(r, "1".equals(r.arg("isMedication")), daily(r))));
        commit(s, "C233", r -> "10年冠心病", r -> over(10, chd(r, "1".equals(r.arg("isFamilyDiseases")))));
        // evaluationType 1: ten years ahead; 2: a repeat within two years, the first heart attack
        // counting four points.
        commit(s, "C234", r -> years(r, "evaluationType") == 1 ? "10年心梗" : "2年再发心梗",
                r -> years(r, "evaluationType") == 1 ? over(10, chd(r, "1".equals(r.arg("isMedication"))))
                        : over(2, chd(r, true, true, true, true)));
        s.on("C099", r -> {
            List<JsonObject> kept = s.store.find("fxpg", "userNo", ServiceHandlers.member(r));
            Collections.reverse(kept);
            int pb = Math.min(Integer.parseInt(r.arg("pb")), kept.size());
            return kept.subList(pb, Math.min(pb + Integer.parseInt(r.arg("ps")), kept.size()));
        });
    }

    /**
     * One assessment's commit: risk gives {the risk over the assessment's horizon, the risk the
     * level is read from}, in percent.
     */
    static void commit(HealthServer s, String functionId, Function<Req, String> title, Function<Req, double[]> risk) {
        s.on(functionId, r -> {
            String user = ServiceHandlers.member(r);
            double[] p = risk.apply(r);
            int i = p[1] < 10 ? 0 : p[1] < 20 ? 1 : 2;
            JsonObject o = new JsonObject();
            o.addProperty("riskEvaluation", String.format("%s风险 %.0f%%，%s", title.apply(r), p[0], LEVELS[i]));
            o.addProperty("taskTime", ServiceHandlers.now());
            o.addProperty("attentions", attentions(r, i));
            String[][] sport = {
                    {"快走,慢跑,游泳", "30分钟,30分钟,30分钟", "300", "每周5次以上", "中等强度"},
                    {"快走,太极拳,骑自行车", "30分钟,40分钟,30分钟", "200", "每周5次", "中低强度"},
                    {"散步,太极拳", "20分钟,30分钟", "150", "每周3~5次", "低强度"}};
            o.addProperty("exerciseMode", sport[i][0]);
            o.addProperty("exerciseLength", sport[i][1]);
            o.addProperty("exerciseAmount", sport[i][2]);
            o.addProperty("exerciseFrequency", sport[i][3]);
            o.addProperty("exerciseIntensity", sport[i][4] + (r.arg("age") == null ? ""
                    : "，心率不超过" + ((i == 2 ? 150 : 170) - (int) num(r, "age")) + "次/分"));
            if ("1".equals(r.arg("isSave"))) {
                JsonObject kept = o.deepCopy();
                kept.addProperty("userNo", user);
                kept.addProperty("functionId", functionId);
                s.store.add("fxpg", "id", kept);
            }
            return o;
        });
    }

    static double num(Req r, String key) {
        try {
            return Double.parseDouble(r.arg(key));
        } catch (RuntimeException e) {
            throw new Fail("0001", "请填写完整的评估信息");
        }
    }

    /** The years (or kind) the key names; 1 when not sent. */
    static int years(Req r, String key) {
        return r.arg(key) == null ? 1 : Integer.parseInt(r.arg(key));
    }

    static boolean female(Req r) {
        return "2".equals(r.arg("sex"));
    }

    static double bmi(Req r) {
        return num(r, "weight") / Math.pow(num(r, "height") / 100, 2);
    }

    static boolean daily(Req r) {
        return "1".equals(r.arg("isDrink")) && "4".equals(r.arg("drinkFreqCode"));
    }

    /** How many of the bounds v reaches: the band of v. */
    static int band(double v, double... bounds) {
        int i = 0;
        while (i < bounds.length && v >= bounds[i]) {
            i++;
        }
        return i;
    }

    /**
     * The hypertension score (Framingham, Weibull model): from age, sex, blood pressure, BMI,
     * smoking and a parent's hypertension, the risk over type years and over four.
     */
    static double[] hypertension(Req r) {
        double age = num(r, "age"), dbp = num(r, "dbp");
        double mu = 22.94954 - 0.15641 * age - 0.20293 * (female(r) ? 1 : 0) - 0.05933 * num(r, "sbp") - 0.12847 * dbp
                - 0.19073 * ("1".equals(r.arg("isSmoke")) ? 1 : 0) - 0.16612 * ("1".equals(r.arg("isFamilyDiseases")) ? 1 : 0)
                - 0.03388 * bmi(r) + 0.00162 * age * dbp;
        double t = years(r, "type");
        double risk = 100 * (1 - Math.exp(-Math.exp((Math.log(t) - mu) / 0.87692)));
        double four = 100 * (1 - Math.exp(-Math.exp((Math.log(4) - mu) / 0.87692)));
        return new double[]{risk, four};
    }

    /**
     * Coronary points (Framingham, by sex): age, total and HDL cholesterol, the higher class of
     * systolic and diastolic pressure, smoking and diabetes, plus a point for BMI 28 or more and
     * one for each extra factor present; the ten-year risk in percent they give.
     */
    static double chd(Req r, boolean... extra) {
        boolean f = female(r);
        int[] age = f ? new int[]{-9, -4, 0, 3, 6, 7, 8} : new int[]{-1, 0, 1, 2, 3, 4, 5, 6, 7};
        int[] tc = f ? new int[]{-2, 0, 1, 1, 3} : new int[]{-3, 0, 1, 2, 3};
        int[] hdl = f ? new int[]{5, 2, 1, 0, -3} : new int[]{2, 1, 0, 0, -2};
        int[] bp = f ? new int[]{-3, 0, 0, 2, 3} : new int[]{0, 0, 1, 2, 3};
        int p = age[Math.min(band(num(r, "age"), 35, 40, 45, 50, 55, 60, 65, 70), age.length - 1)]
                + tc[band(num(r, "totalCholesterol"), 4.14, 5.18, 6.22, 7.25)]
                + hdl[band(num(r, "hdlCholesterol"), 0.91, 1.17, 1.30, 1.56)]
                + bp[Math.max(band(num(r, "sbp"), 120, 130, 140, 160), band(num(r, "dbp"), 80, 85, 90, 100))]
                + ("1".equals(r.arg("isSmoke")) ? 2 : 0) + ("1".equals(r.arg("isDiabetes")) ? f ? 4 : 2 : 0)
                + (bmi(r) >= 28 ? 1 : 0);
        for (boolean e : extra) {
            p += e ? 1 : 0;
        }
        int[] risk = f ? new int[]{1, 2, 2, 2, 3, 3, 4, 4, 5, 6, 7, 8, 10, 11, 13, 15, 18, 20, 24, 27}
                : new int[]{2, 3, 3, 4, 5, 7, 8, 10, 13, 16, 20, 25, 31, 37, 45, 53};
        return risk[Math.max(0, Math.min(p + (f ? 2 : 1), risk.length - 1))];
    }

    /** {the risk over years, at the same yearly hazard as ten-year risk ten}, and ten. */
    static double[] over(int years, double ten) {
        return new double[]{100 * (1 - Math.pow(1 - ten / 100, years / 10.0)), ten};
    }

    /** Advice on each risk factor the answers show (of those the assessment asks), then on the level. */
    static String attentions(Req r, int level) {
        StringBuilder b = new StringBuilder();
        if ("1".equals(r.arg("isSmoke"))) {
            b.append("戒烟；");
        }
        if (r.arg("weight") != null && bmi(r) >= 24) {
            b.append("控制体重；");
        }
        if (r.arg("sbp") != null && num(r, "sbp") >= 140 || r.arg("dbp") != null && num(r, "dbp") >= 90) {
            b.append("控制血压，低盐饮食；");
        }
        if (r.arg("totalCholesterol") != null && num(r, "totalCholesterol") >= 5.18) {
            b.append("调节血脂，少吃油腻食物；");
        }
        return b.append(new String[]{"保持健康的生活方式，每年评估一次。", "改善生活方式，每半年复查一次。",
                "请尽快就医，在医生指导下控制危险因素；运动中如有胸闷胸痛请立即停止。"}[level]).toString();
    }
}

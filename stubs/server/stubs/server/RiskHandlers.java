// Stand-in server handlers for the risk assessments: each assessment's commit (its own functionId)
// scores the answers sent with that assessment's model, answers the result with advice drawn from
// the answers, and keeps it for the member when isSave is "1" (kind "fxpg", with its assessment's
// tag); C099 lists the member's kept results newest first, ps of them from offset pb, of the one
// assessment tag names (-1: all).
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Arrays;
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
        // Ischaemic cardiovascular disease, stroke, diabetes and claudication, and the kept results.
        commit(s, "C097", r -> "10年缺血性心血管病", r -> same(icvd(r)));
        commit(s, "C098", r -> "10年脑卒中", r -> same(stroke(r)));
        commit(s, "C230", r -> "8年糖尿病", r -> same(diabetes(r)));
        commit(s, "C236", r -> "4年跛行", r -> same(claudication(r)));
        s.on("C099", r -> {
            List<JsonObject> kept = s.store.find("fxpg", "userNo", ServiceHandlers.member(r));
            // tag: one assessment's results alone (its row in the app's list, TAGS); -1: all.
            kept.removeIf(o -> !"-1".equals(r.arg("tag")) && !(o.has("tag") && r.arg("tag").equals(o.get("tag").getAsString())));
            Collections.reverse(kept);
            int pb = Math.min(Integer.parseInt(r.arg("pb")), kept.size());
            return kept.subList(pb, Math.min(pb + Integer.parseInt(r.arg("ps")), kept.size()));
        });
        // Atrial fibrillation and heart failure.
        commit(s, "C235", r -> years(r, "evaluationType") == 1 ? "5年房颤卒中" : "5年房颤卒中及死亡", r -> same(afStroke(r)));
        commit(s, "C237", r -> "10年房颤", r -> same(af(r)));
        commit(s, "C238", r -> "4年心衰", r -> same(heartFailure(r)));
        commit(s, "C239", r -> "10年房颤心衰", r -> same(afHeartFailure(r)));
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
                kept.addProperty("tag", TAGS.indexOf(functionId + (r.arg("evaluationType") != null ? ":" + r.arg("evaluationType")
                        : "C231".equals(functionId) ? ":" + r.arg("type") : "")));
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

    /** The risk over the assessment's own horizon, its level read from it too. */
    static double[] same(double risk) {
        return new double[]{risk, risk};
    }

    /** Whether disease box i of the final step was ticked ("type" holds one '0'/'1' a box). */
    static boolean ticked(Req r, int i) {
        String type = r.arg("type");
        return type != null && type.length() > i && type.charAt(i) == '1';
    }

    /**
     * The Chinese ischaemic cardiovascular disease points (ICVD, by sex): age from 35 a point each
     * five years, systolic pressure, BMI 24 and 28, total cholesterol 5.2, smoking and diabetes;
     * the ten-year risk in percent they give.
     */
    static double icvd(Req r) {
        boolean f = female(r);
        int p = (int) Math.max(0, (num(r, "age") - 35) / 5)
                + (f ? new int[]{-2, 0, 1, 2, 3, 4} : new int[]{-2, 0, 1, 2, 5, 8})[band(num(r, "sbp"), 120, 130, 140, 160, 180)]
                + band(bmi(r), 24, 28) + band(num(r, "totalCholesterol"), 5.2)
                + ("1".equals(r.arg("isSmoke")) ? f ? 1 : 2 : 0) + ("1".equals(r.arg("isDiabetes")) ? f ? 2 : 1 : 0);
        double[] risk = f ? new double[]{0.1, 0.2, 0.2, 0.3, 0.5, 0.8, 1.2, 1.8, 2.8, 4.4, 6.8, 10.3, 15.6, 23.0, 32.7, 43.1}
                : new double[]{0.3, 0.5, 0.6, 0.8, 1.1, 1.5, 2.1, 2.9, 3.9, 5.4, 7.3, 9.7, 12.8, 16.8, 21.7, 27.7, 35.3, 44.3, 52.6};
        return risk[Math.max(0, Math.min(p + (f ? 2 : 1), risk.length - 1))];
    }

    /**
     * The Framingham stroke profile (by sex): age from 54 and systolic pressure in eleven bands,
     * blood pressure treatment, smoking, diabetes and the ticked diseases (coronary disease or
     * heart failure, atrial fibrillation, left ventricular hypertrophy); the ten-year risk.
     */
    static double stroke(Req r) {
        boolean f = female(r);
        int sbp = f ? band(num(r, "sbp"), 105, 115, 125, 135, 145, 155, 165, 175, 185, 195)
                : band(num(r, "sbp"), 106, 117, 127, 138, 149, 160, 171, 182, 192, 203);
        int p = (f ? band(num(r, "age"), 57, 60, 63, 65, 68, 71, 74, 77, 79, 82)
                : band(num(r, "age"), 57, 60, 63, 66, 69, 72, 75, 78, 81, 84)) + sbp
                + ("1".equals(r.arg("isMedication")) ? f ? new int[]{6, 5, 5, 4, 3, 3, 2, 1, 1, 0, 0}[sbp] : 2 : 0)
                + ("1".equals(r.arg("isSmoke")) ? 3 : 0) + ("1".equals(r.arg("isDiabetes")) ? f ? 3 : 2 : 0)
                + (ticked(r, 0) || ticked(r, 1) ? f ? 2 : 3 : 0) + (ticked(r, 2) ? f ? 6 : 4 : 0) + (ticked(r, 3) ? f ? 4 : 6 : 0);
        double[] risk = f ? new double[]{1.1, 1.3, 1.6, 2.0, 2.4, 2.9, 3.5, 4.3, 5.2, 6.3, 7.6, 9.2, 11.1, 13.3, 16.0, 19.1,
                22.8, 27.0, 31.9, 37.3, 43.4, 50.0, 57.0, 64.2, 71.4, 78.2, 84.4}
                : new double[]{2.6, 3.0, 3.5, 4.0, 4.7, 5.4, 6.3, 7.3, 8.4, 9.7, 11.2, 12.9, 14.8, 17.0, 19.5, 22.4, 25.5, 29.0,
                32.9, 37.1, 41.7, 46.6, 51.8, 57.3, 62.8, 68.4, 73.8, 79.0, 83.7, 87.9};
        return risk[Math.max(0, Math.min(p - 1, risk.length - 1))];
    }

    /**
     * The Framingham offspring diabetes points: fasting glucose 5.6, BMI 25 and 30, low HDL (by
     * sex), a parent with diabetes, triglyceride 1.7, blood pressure 130/85 or treated; the
     * eight-year risk.
     */
    static double diabetes(Req r) {
        int p = (num(r, "fastingGlucose") >= 5.6 ? 10 : 0) + new int[]{0, 2, 5}[band(bmi(r), 25, 30)]
                + (num(r, "hdlCholesterol") < (female(r) ? 1.29 : 1.03) ? 5 : 0)
                + ("1".equals(r.arg("isFamilyDiseases")) ? 3 : 0) + (num(r, "triglyceride") >= 1.7 ? 3 : 0)
                + (num(r, "sbp") >= 130 || num(r, "dbp") >= 85 || "1".equals(r.arg("isMedication")) ? 2 : 0);
        double[] risk = {3, 4, 4, 5, 6, 7, 9, 11, 13, 15, 18, 21, 25, 29, 33, 35};
        return risk[Math.max(0, Math.min(p - 10, risk.length - 1))];
    }

    /**
     * Claudication points, Framingham-style on its profile's factors: age from 45 a point each
     * five years, male sex, total cholesterol, the blood pressure class, cigarettes a day (when
     * smoking), and the ticked diabetes and coronary disease; the four-year risk rises by a fifth
     * a point from 0.3%.
     */
    static double claudication(Req r) {
        int cigarettes = "1".equals(r.arg("isSmoke")) ? (int) num(r, "dailySmokeAmt") : 0;
        int p = band(num(r, "age"), 50, 55, 60, 65, 70, 75, 80) + (female(r) ? 0 : 1)
                + band(num(r, "totalCholesterol"), 4.40, 5.43, 6.47, 7.50)
                + new int[]{0, 1, 2, 4}[Math.max(band(num(r, "sbp"), 130, 140, 160), band(num(r, "dbp"), 85, 90, 100))]
                + band(cigarettes, 1, 6, 11, 21) + (ticked(r, 0) ? 2 : 0) + (ticked(r, 1) ? 3 : 0);
        return 0.3 * Math.pow(1.2, p);
    }

    /**
     * The assessments as the app lists them (RiskAssessmentAct's rows): a commit's functionId, with
     * its kind where one functionId serves several rows. The tag kept with a result is its index.
     */
    static final List<String> TAGS = Arrays.asList("C097", "C098", "C230", "C231:1", "C231:2", "C231:4", "C232", "C233",
            "C234:1", "C234:2", "C235:1", "C235:2", "C236", "C237", "C238", "C239");

    static boolean yes(Req r, String key) {
        return "1".equals(r.arg(key));
    }

    /** The risk in percent when points raise the hazard by e^(b each), s0 surviving at none. */
    static double cox(double s0, double b, double points) {
        return 100 * (1 - Math.pow(s0, Math.exp(b * points)));
    }

    /**
     * Five-year stroke with atrial fibrillation (Framingham AF stroke points: age from 60, female
     * sex, systolic pressure class, diabetes 4, stroke or TIA before 6), the pressure class one
     * higher when treated and smoking 2 as in the Framingham stroke profile. The short path
     * (evaluationType 1) ticks diabetes, TIA, stroke; the whole path asks stroke apart, ticks
     * diabetes, heart failure, LVH, heart attack, and adds their points and a murmur's to stroke
     * or death, from a lower survival.
     */
    static double afStroke(Req r) {
        boolean whole = years(r, "evaluationType") == 2;
        int p = band(num(r, "age"), 60, 63, 67, 72, 75, 78, 82, 86, 91, 94) + (female(r) ? 6 : 0)
                + Math.min(band(num(r, "sbp"), 120, 140, 160, 180) + (yes(r, "isMedication") ? 1 : 0), 4)
                + (yes(r, "isSmoke") ? 2 : 0) + (ticked(r, 0) ? 4 : 0)
                + ((whole ? yes(r, "isStroke") : ticked(r, 1) || ticked(r, 2)) ? 6 : 0);
        if (whole) {
            p += (ticked(r, 1) ? 4 : 0) + (ticked(r, 2) ? 3 : 0) + (ticked(r, 3) ? 3 : 0) + (yes(r, "isMurmur") ? 3 : 0);
        }
        return whole ? cox(0.88, 0.1, p) : cox(0.95, 0.118, p);
    }

    /**
     * Ten-year atrial fibrillation (Framingham AF points: age from 50, male sex, BMI 30 or more,
     * systolic 160 or more, treated pressure, PR interval class, a murmur and heart failure counting
     * more before 65), diabetes 1; the published points-to-risk table.
     */
    static double af(Req r) {
        double age = num(r, "age");
        int p = band(age, 50, 55, 60, 65, 70, 75, 80, 85) + (female(r) ? 0 : 1) + (bmi(r) >= 30 ? 1 : 0)
                + (num(r, "sbp") >= 160 ? 1 : 0) + (yes(r, "isMedication") ? 1 : 0) + band(num(r, "prInterval"), 160, 200)
                + (yes(r, "isMurmur") ? age < 65 ? 4 : 2 : 0) + (yes(r, "isHeartFailure") ? age < 65 ? 8 : 5 : 0)
                + (yes(r, "isDiabetes") ? 1 : 0);
        int[] risk = {1, 2, 2, 3, 4, 6, 8, 12, 16, 22, 30};
        return risk[Math.min(p, risk.length - 1)];
    }

    /**
     * Four-year heart failure (Framingham heart failure points: age, heart rate, systolic pressure,
     * low vital capacity, a woman's BMI, and the ticked diabetes, coronary disease, LVH, valve
     * disease, cardiomegaly), smoking 1.
     */
    static double heartFailure(Req r) {
        boolean f = female(r);
        int p = new int[]{0, 1, 3, 4, 6}[band(num(r, "age"), 55, 65, 75, 85)]
                + new int[]{0, 1, 2, 4}[band(num(r, "heartRate"), 60, 80, 105)]
                + new int[]{0, 1, 2, 3, 4}[band(num(r, "sbp"), 140, 160, 170, 190)]
                + 2 - band(num(r, "vitalCapacity"), f ? 2 : 3, f ? 2.5 : 3.5) + (f ? band(bmi(r), 21, 25, 29) : 0)
                + (yes(r, "isSmoke") ? 1 : 0);
        int[] boxes = {f ? 6 : 2, 8, 4, 5, 4};
        for (int i = 0; i < boxes.length; i++) {
            p += ticked(r, i) ? boxes[i] : 0;
        }
        return cox(0.99, 0.2, p - 5);
    }

    /**
     * Ten-year heart failure with atrial fibrillation (the Framingham factors: age from 65, BMI
     * from 25, a murmur, LVH, a heart attack before, diabetes).
     */
    static double afHeartFailure(Req r) {
        int p = 2 * band(num(r, "age"), 65, 75, 85) + band(bmi(r), 25, 30) + (yes(r, "isMurmur") ? 3 : 0)
                + (yes(r, "isLvh") ? 3 : 0) + (yes(r, "isMi") ? 3 : 0) + (yes(r, "isDiabetes") ? 2 : 0);
        return cox(0.92, 0.2, p);
    }
}

/*
 * Exercises the blood-pressure screens under Robolectric against readings and plans seeded into
 * the stubbed health server. It covers the record list with a local reading awaiting upload, level
 * grading, and the period summary with its charts. It also covers weekly and monthly reports with
 * a downloadable history file, and the measuring and medication plans that switch schedules on and
 * off on the server. Small helpers read texts, rows, counts and chart series so that the
 * assertions compare plain strings. All readings belong to member m1, and daysAgo makes the
 * summary's dates relative to now so the period cut-off holds on any run date.
 */
package com.user.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.BpBean;
import com.bean.BpMangerBean;
import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.user.Configs;
import com.user.activity.clm.BpResultAct;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubs.server.Servers;
import testing.Net;

/** The member's BP records, summary, reports and the doctor's plans, from the stored readings. */
@RunWith(RobolectricTestRunner.class)
public class BpRecordsTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.setMemberNo("m1");
    }

    static void reading(String dt, String shr, String dia) {
        Servers.health().store.add("bp", "bpId", rec("userNo", "m1", "dt", dt, "shr", shr, "dia", dia, "hr", "70"));
    }

    /**
     * Dates relative to now keep the summary's period cut-off independent of the day the test
     * runs. They are formatted in the same pattern as the readings' dt field.
     */
    static String daysAgo(int d) {
        return LocalDateTime.now().minusDays(d).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View row(Activity a, int position) {
        ListView l = a.findViewById(android.R.id.list);
        return l.getAdapter().getView(position, null, l);
    }

    static int count(Activity a) {
        return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    /**
     * Reads series s of the GraphicalView that is the chart container's first child. Each Y value
     * is truncated to int and followed by a space, giving for example "170 150 130 " with a
     * trailing space.
     */
    static String series(ViewGroup chart, int s) {
        XYSeries x = ((GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(s);
        String out = "";
        for (int i = 0; i < x.getItemCount(); i++) {
            out += (int) x.getY(i) + " ";
        }
        return out;
    }

    @Test
    public void bpListUploadsAPhoneReadingAndOpensAnUploadedOne() {
        reading("2026-12-01 08:00:00", "118", "76");
        // This locally saved BpBean stands for a phone reading not yet uploaded. It is listed
        // beside the server reading, and its later date puts it at row 0.
        BpBean local = new BpBean();
        local.setUserNo("m1");
        local.setDt("2026-12-03 08:00:00");
        local.setShr("150");
        local.setDia("95");
        local.save();
        Activity a = Robolectric.buildActivity(BpListAct.class, new Intent().putExtra("title", "血压记录")).setup().get();
        Net.await(() -> count(a) == 2);
        assertEquals("150", ((TextView) row(a, 0).findViewById(R.id.shr)).getText().toString());
        // Pressing update on the local row uploads it: afterwards the server holds two readings
        // and the local table is empty.
        row(a, 0).findViewById(R.id.update).performClick();
        Net.await(() -> Servers.health().store.list("bp").size() == 2 && BpBean.where().find(BpBean.class).isEmpty());
        // The row is then replaced by the uploaded copy, whose updated() is 1. Only then does the
        // same button open the result screen instead of uploading again.
        Net.await(() -> count(a) == 2 && ((BpBean) ((ListView) a.findViewById(android.R.id.list)).getItemAtPosition(0)).updated() == 1);
        row(a, 0).findViewById(R.id.update).performClick();
        // The result screen is built from the intent that the list started.
        Activity r = Robolectric.buildActivity(BpResultAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("150/95 轻度", text(r, R.id.shr) + "/" + text(r, R.id.dia) + " " + text(r, R.id.level));
    }

    @Test
    public void levelsFollowTheHigherPressure() {
        // Each case is systolic, diastolic and expected level. 160/80 reaches level 4 while
        // 150/110 reaches 5, so the diastolic value lifts the level when it is the worse of the
        // two.
        String[][] cases = {{"85", "55", "0"}, {"119", "79", "1"}, {"120", "70", "2"}, {"130", "90", "3"},
                {"160", "80", "4"}, {"150", "110", "5"}};
        for (String[] c : cases) {
            BpBean b = new BpBean();
            b.setShr(c[0]);
            b.setDia(c[1]);
            assertEquals(c[0] + "/" + c[1], Integer.parseInt(c[2]), b.level());
        }
    }

    @Test
    public void summaryFollowsTheReadingsOfTheChosenMonths() {
        // The default period leaves out the 60-day-old reading. The other two average (130+150)/2
        // = 140 over (85+95)/2 = 90, and one of the two meets the target, giving 50%.
        reading(daysAgo(3), "130", "85");
        reading(daysAgo(10), "150", "95");
        reading(daysAgo(60), "170", "100");
        Activity a = Robolectric.buildActivity(BloodPMangerAct.class).setup().get();
        Net.await(() -> text(a, R.id.bp).equals("140/90mmHg"));
        assertEquals("测量2次，达标1次\n达标率50%", text(a, R.id.pinggu));
        assertTrue(text(a, R.id.pinggu_suggest).startsWith("\t\t\t平均血压140/90mmHg\n\t\t\t最高150/95mmHg"));
        a.findViewById(R.id.time).performClick();
        // The dialog's third option widens the period to include the 60-day-old reading, so three
        // readings with one on target give 33%.
        ShadowDialog.getLatestDialog().findViewById(R.id.third).performClick();
        Net.await(() -> text(a, R.id.pinggu).equals("测量3次，达标1次\n达标率33%"));
        // Series 1 of the small chart holds the systolic values oldest first: 170, 150, 130.
        assertEquals("170 150 130 ", series(a.findViewById(R.id.chart), 1));
        a.findViewById(R.id.chart).performClick();
        Intent big = shadowOf(a).getNextStartedActivity();
        // The enlarged chart receives the chosen period as the time extra, and its series 0
        // carries the diastolic values in the same order.
        assertEquals("六个月", big.getStringExtra("time"));
        Activity b = Robolectric.buildActivity(BigChartAct.class, big).setup().get();
        assertEquals("100 95 85 ", series(b.findViewById(R.id.chart), 0));
    }

    @Test
    public void weeklyReportHistoryAndItsFile() throws Exception {
        // Two readings fall in one week and the third in an earlier week, which gives the report
        // history its two rows.
        reading("2026-11-03 08:00:00", "150", "95");
        reading("2026-11-04 08:00:00", "130", "80");
        reading("2026-10-20 08:00:00", "120", "80");
        Activity a = Robolectric.buildActivity(ReportAct.class, new Intent().putExtra("title", "血压周报")).setup().get();
        Net.await(() -> text(a, R.id.time).equals("2026-11-02 - 2026-11-08"));
        // The week's mean is (150+130)/2 = 140 over (95+80)/2 = 87.5, shown as 88, and one reading
        // exceeds the target.
        assertEquals("平均血压140/88mmHg，超标1次 中危", text(a, R.id.risk) + " " + text(a, R.id.riskLvl));
        assertTrue(text(a, R.id.analyseList).startsWith("医生分析\n测量2次"));
        assertEquals("95 80 ", series(a.findViewById(R.id.chart), 0));
        a.findViewById(R.id.history).performClick();
        Activity h = Robolectric.buildActivity(ReportListAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Net.await(() -> count(h) == 2);
        assertEquals("2026-10-19", ((TextView) row(h, 1).findViewById(R.id.startdate)).getText().toString());
        ((ListView) h.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        // Clicking the earlier week's row brings up a dialog before anything is downloaded, and
        // its positive button starts the download.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file name joins the member, report type 1 and the week start shown in row 1. After
        // writing it, the list starts an activity to open the file.
        File f = new File(h.getFilesDir(), "report.txt_userNo_m1_type_1_rid_2026-10-19");
        Net.await(f::exists);
        Net.await(() -> shadowOf(h).getNextStartedActivity() != null);
        // The downloaded report lists the earlier week's single reading with its time and values.
        assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("2026-10-20 08:00:00 120/80"));
    }

    @Test
    public void monthlyReportShowsThePlanTargetAndNoReadingsShowNoReport() {
        // With no readings stored, the monthly report shows its empty view instead of a report.
        Activity none = Robolectric.buildActivity(ReportAct.class, new Intent().putExtra("title", "血压月报")).setup().get();
        Net.await(() -> none.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        advice();
        reading("2026-11-03 08:00:00", "150", "95");
        Activity a = Robolectric.buildActivity(ReportAct.class, new Intent().putExtra("title", "血压月报")).setup().get();
        Net.await(() -> text(a, R.id.time).equals("2026-11-01 - 2026-11-30"));
        // The target 135/85 comes from the shrTop and diaTop of the advice that advice() seeds.
        assertEquals("135/85", text(a, R.id.shr) + "/" + text(a, R.id.dia));
    }

    static void advice() {
        // Seeds one advice for m1 with a 7-day period and target ranges, plus three plan items.
        // The two of kind archive are what the measuring plan lists, and the one of kind med is
        // what the medication plan lists.
        Servers.health().store.add("advice", "adviceId", rec("adviceId", "a1", "userNo", "m1", "period", "7",
                "shrBottom", "90", "shrTop", "135", "diaBottom", "60", "diaTop", "85"));
        Servers.health().store.add("planItem", "itemId", rec("adviceId", "a1", "kind", "archive", "item", "每日08:00"));
        Servers.health().store.add("planItem", "itemId", rec("adviceId", "a1", "kind", "archive", "item", "每日20:00"));
        Servers.health().store.add("planItem", "itemId", rec("adviceId", "a1", "kind", "med", "item", "硝苯地平10mg"));
    }

    static String jssid(String item) {
        JsonObject o = Servers.health().store.find("planItem", "item", item).get(0);
        // An empty string stands for a plan item with no jssid, which is how the tests see that a
        // schedule was switched off.
        return o.has("jssid") ? o.get("jssid").getAsString() : "";
    }

    static boolean checked(Activity a, int position) {
        return ((CheckBox) row(a, position).findViewById(R.id.check)).isChecked();
    }

    @Test
    public void measuringPlanSwitchesOnAndOffOnTheServer() {
        advice();
        PressureMeasurePlanAct a = Robolectric.buildActivity(PressureMeasurePlanAct.class).setup().get();
        Net.await(() -> count(a) == 2);
        assertEquals("90--135 mmHg", text(a, R.id.shr));
        ((CheckBox) row(a, 1).findViewById(R.id.check)).setChecked(true);
        // Checking row 1 creates a schedule on the server that carries the same jssid as that plan
        // item and the advice's period of 7.
        Net.await(() -> checked(a, 1));
        assertEquals(jssid("每日20:00"), Servers.health().store.list("schedule").get(0).get("jssid").getAsString());
        assertEquals("7", Servers.health().store.list("schedule").get(0).get("periodUnit").getAsString());
        a.onRefresh();
        // After a refresh, the first options item reports the plan as switched on. The null check
        // covers the time before the menu exists.
        Net.await(() -> shadowOf(a).getOptionsMenu() != null && shadowOf(a).getOptionsMenu().getItem(0).getTitle().equals("已开启"));
        ((CheckBox) row(a, 1).findViewById(R.id.check)).setChecked(false);
        // Unchecking the row clears the item's jssid on the server.
        Net.await(() -> jssid("每日20:00").isEmpty());
        // With kPa chosen, the diastolic range of 60 to 85 mmHg shows as 8 to 11.3 kPa (85 ×
        // 0.1333 ≈ 11.3).
        Configs.setKpa(true);
        a.onRefresh();
        Net.await(() -> text(a, R.id.dia).equals("8-11.3 kPa"));
    }

    @Test
    public void medicationPlanSwitchesOnAndARefusalResetsTheRow() {
        advice();
        MedicationPlanAct a = Robolectric.buildActivity(MedicationPlanAct.class).setup().get();
        Net.await(() -> count(a) == 1);
        CheckBox c = row(a, 0).findViewById(R.id.check);
        c.setChecked(true);
        Net.await(() -> checked(a, 0));
        assertTrue(!jssid("硝苯地平10mg").isEmpty());
        // Emptying the server store makes the next change refer to a plan that no longer exists.
        Servers.health().store.clear();
        c.setChecked(false);
        assertEquals("计划不存在", Net.toast());
        // After the refusal the row returns to checked, the state it had before the change.
        assertTrue(checked(a, 0));
    }
}

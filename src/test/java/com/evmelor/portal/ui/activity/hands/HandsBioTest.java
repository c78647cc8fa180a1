/*
 * Covers the blood sugar grid Bio0ListAct and its entry forms, the per-kind BioListAct lists, the
 * range checks of the forms, the read screens and the meter screen BloodSugarAct. Records go into
 * the "bio" store keyed by checkid and carry userNo, checkType, val, takeTime and remarks. The
 * tests use checkType 29 for blood sugar, 30 for urine sugar and 31 for uric acid, with remarks
 * holding the meal slot for sugar. setUp makes "m1" the member, and records filed under "m2" check
 * that screens and deletes touch only that member. The helpers open screens from started intents,
 * fill and save a form, and confirm the newest dialog.
 */
package com.evmelor.portal.ui.activity.hands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.UserInfo;
import com.evmelor.portal.R;
import com.evmelor.portal.ui.bean.BioBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralvoro.FormatUtils;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import stubs.devices.BioMeter;
import stubs.server.Servers;
import testing.Net;

/** The portal's bio screens: entry forms, the grid and lists, the read screens and the meter. */
@RunWith(RobolectricTestRunner.class)
public class HandsBioTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.setMemberNo("m1");
    }

    static void store(String member, String type, String val, int daysAgo, String remarks) {
        // Dates the record daysAgo before today at 07:00, so the window tests do not depend on the
        // run date.
        Servers.health().store.add("bio", "checkid", rec("userNo", member, "checkType", type, "val", val,
                "takeTime", LocalDate.now().minusDays(daysAgo) + " 07:00:00", "remarks", remarks));
    }

    static List<JsonObject> stored(String member) {
        return Servers.health().store.find("bio", "userNo", member);
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // A null intent starts the screen with its defaults.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String cell(ListView lv, int id) {
        // Reads a cell of row 0, built fresh from the adapter.
        return text(lv.getAdapter().getView(0, null, lv), id);
    }

    static String keep(Activity a, String value) {
        // Clears earlier toasts so the returned text belongs to this save only.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.value)).setText(value);
        a.findViewById(R.id.keep).performClick();
        return Net.toast();
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aSugarEnteredByHandShowsInTheGridAndIsDeletedFromIt() {
        // An "m2" sugar record on the same day checks that the grid and its delete ignore other
        // members.
        store("m2", "29", "5.5", 0, "6");
        Bio0ListAct grid = open(Bio0ListAct.class, null);
        grid.findViewById(R.id.fab).performClick();
        WriteBio0Act w = open(WriteBio0Act.class, shadowOf(grid).getNextStartedActivity());
        // d6 picks the slot stored as remarks "6".
        w.findViewById(R.id.d6).performClick();
        assertEquals("保存成功", keep(w, "7.5"));
        assertTrue(w.isFinishing());
        JsonObject b = stored("m1").get(0);
        assertEquals("29 6 7.5", b.get("checkType").getAsString() + " " + b.get("remarks").getAsString()
                + " " + b.get("val").getAsString());
        ListView lv = grid.findViewById(android.R.id.list);
        // The grid reloads after the form closes and shows the value in row 0's d2 cell.
        Net.await(() -> cell(lv, R.id.d2).equals("7.5"));
        // 7.5 counts as one high reading.
        assertEquals("1", text(grid.getWindow().getDecorView(), R.id.high_count0));

        // Tapping the cell and confirming deletes the record, after which the cell falls back to
        // "0.0".
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.d2).performClick();
        confirm();
        Net.await(() -> cell(lv, R.id.d2).equals("0.0"));
        assertTrue(stored("m1").isEmpty());
        assertEquals(1, stored("m2").size());
    }

    @Test
    public void theGridAsksForSevenThirtyOrNinetyDays() {
        // Readings 3, 20 and 60 days old fall in the 7-, 30- and 90-day windows in turn, so the
        // normal count grows 1, 2, 3.
        store("m1", "29", "5.0", 3, "5");
        store("m1", "29", "5.0", 20, "5");
        store("m1", "29", "5.0", 60, "5");
        Bio0ListAct grid = open(Bio0ListAct.class, null);
        Net.await(() -> text(grid.getWindow().getDecorView(), R.id.normal_count0).equals("1"));
        // a_month widens the window to 30 days and t_month to 90.
        grid.findViewById(R.id.a_month).performClick();
        Net.await(() -> text(grid.getWindow().getDecorView(), R.id.normal_count0).equals("2"));
        grid.findViewById(R.id.t_month).performClick();
        Net.await(() -> text(grid.getWindow().getDecorView(), R.id.normal_count0).equals("3"));
        // The grid holds one row per day of the 90-day window.
        assertEquals(90, grid.adapter.getCount());
    }

    @Test
    public void aListShowsItsKindForTheMemberAndDeletesOnLongPress() {
        // Neither record belongs in m1's bio3 list, so its only row is the one entered below.
        store("m1", "29", "6.0", 1, "0");
        store("m2", "32", "4.0", 1, null);
        // The tag picks which kind of record the list shows.
        BioListAct list = open(BioListAct.class, new Intent().putExtra("tag", R.id.bio3));
        list.findViewById(R.id.fab).performClick();
        WriteBio3Act w = open(WriteBio3Act.class, shadowOf(list).getNextStartedActivity());
        assertEquals("保存成功", keep(w, "6.2"));
        Net.await(() -> list.adapter.getCount() == 1);
        ListView lv = list.listView;
        android.view.View row = list.adapter.getView(0, null, lv);
        // 6.2 rates "偏高" (high).
        assertEquals("6.2 偏高", text(row, R.id.value) + " " + text(row, R.id.level));
        // The chart header carries the kind's title, here the cholesterol trend chart.
        assertEquals("胆固醇趋势图", text(lv, R.id.name));

        // The chart header holds no record.
        assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, lv.getAdapter().getItemId(0)));
        // Position 1 is the entered record; confirming deletes it and leaves m1's sugar record.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, lv.getAdapter().getItemId(1));
        confirm();
        Net.await(() -> stored("m1").size() == 1);
        assertEquals("29", stored("m1").get(0).get("checkType").getAsString());
    }

    @Test
    public void aWomansUricAcidIsRatedByTheWomensRange() {
        // Saving a UserInfo with sex "2" makes the list rate uric acid by the women's range, where
        // 400 is high.
        new Gson().fromJson("{\"userNo\":\"m1\",\"sex\":\"2\"}", UserInfo.class).save();
        store("m1", "31", "400", 1, null);
        BioListAct list = open(BioListAct.class, new Intent().putExtra("tag", R.id.bio2));
        Net.await(() -> list.adapter.getCount() == 1);
        assertEquals("偏高", text(list.adapter.getView(0, null, list.listView), R.id.level));
    }

    @Test
    public void formsRefuseEmptyOrOutOfRangeValues() {
        assertEquals("测量结果未填", keep(open(WriteBio0Act.class, null), ""));
        // Out-of-range values are refused with the form's valid interval in the message, for
        // example 33.4 against [1.1,33.3].
        assertEquals("值不合理(有效区间[1.1,33.3])", keep(open(WriteBio0Act.class, null), "33.4"));
        assertEquals("值不合理(有效区间[89,1189])", keep(open(WriteBio2Act.class, null), "88"));
        assertEquals("值不合理(有效区间[2.57,10.33])", keep(open(WriteBio3Act.class, null), "10.34"));
        // The urine sugar form refuses a negative value as a bad format instead.
        assertEquals("格式不正确", keep(open(WriteBio1Act.class, null), "-1"));
        assertTrue(stored("m1").isEmpty());
        // Urine sugar has no range.
        assertEquals("保存成功", keep(open(WriteBio1Act.class, null), "0"));
        // Urine sugar is stored as checkType 30.
        assertEquals("30", stored("m1").get(0).get("checkType").getAsString());
    }

    @Test
    public void theSugarFormReturnsTheReadingWithFlagFalse() {
        // With flag false, the form returns the reading as an activity result instead of saving
        // it.
        WriteBio0Act a = open(WriteBio0Act.class, new Intent().putExtra("flag", false));
        a.findViewById(R.id.d1).performClick();
        ((EditText) a.findViewById(R.id.value)).setText("6.1");
        a.findViewById(R.id.keep).performClick();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // d1 comes back as the int "time" extra 1, next to the value string.
        assertEquals("1 6.1", r.getIntExtra("time", -1) + " " + r.getStringExtra("value"));

        WriteBloodSugar0Act s = open(WriteBloodSugar0Act.class, null);
        // WriteBloodSugar0Act saves to the server, and d9 becomes remarks "9".
        s.findViewById(R.id.d9).performClick();
        ((EditText) s.findViewById(R.id.value)).setText("12");
        s.findViewById(R.id.keep).performClick();
        Net.await(s::isFinishing);
        assertEquals("9 12", stored("m1").get(0).get("remarks").getAsString() + " " + stored("m1").get(0).get("val").getAsString());
    }

    @Test
    public void readScreensShowOneReading() {
        BioBean b = new BioBean();
        b.setTakeTime("2026-12-01 07:30:00");
        b.setVal("6.5");
        b.setRemarks("1");
        ReadBio0Act a = open(ReadBio0Act.class, new Intent().putExtra("value", b));
        // The take time is split into date and time, remarks "1" shows as "餐后1小时" (one hour after
        // a meal), and the value follows.
        assertEquals("2026-12-01 07:30 餐后1小时 6.5", text(a.getWindow().getDecorView(), R.id.date) + " "
                + a.timeView.getText() + " " + a.mark.getText() + " " + a.et.getText());
        assertEquals("6.5", open(ReadBio3Act.class, new Intent().putExtra("value", b)).et.getText().toString());
    }

    @Test
    public void theMeterReadingIsShownAndStoredAndTheGridShowsIt() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BioMeter meter = new BioMeter("BioMeter", "00:11:22:33:44:55");
        Bio0ListAct grid = open(Bio0ListAct.class, null);
        grid.findViewById(R.id.clm).performClick();
        BloodSugarAct a = open(BloodSugarAct.class, shadowOf(grid).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // A type 30 reading and then a type 29 one arrive; only the 29 reading, 6.3, is shown and
        // stored.
        meter.measure(30, 5.0);
        meter.measure(29, 6.3);
        Net.await(() -> stored("m1").size() == 1);
        assertEquals("6.3", a.value.getText().toString());
        JsonObject b = stored("m1").get(0);
        // A meter reading is stored with slot "9" and the meter's MAC as deviceId.
        assertEquals("29 9 00:11:22:33:44:55", b.get("checkType").getAsString() + " "
                + b.get("remarks").getAsString() + " " + b.get("deviceId").getAsString());
        ListView lv = grid.findViewById(android.R.id.list);
        // The grid picks up the meter's reading in its d cell.
        Net.await(() -> cell(lv, R.id.d).equals("6.3"));
    }

    @Test
    public void theMeterScreenAsksForBluetoothAndTellsWhenNoMeterIsFound() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BloodSugarAct a = open(BloodSugarAct.class, new Intent().putExtra("title", BloodSugarAct.MEASURE_TITLES[2]));
        // With Bluetooth off, the screen asks the system to enable it.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Turning the adapter on and returning RESULT_OK starts the search.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals("正在搜索设备...", a.state.getText().toString());
        // After ten seconds with no meter in range, the state reads "未找到设备" (no device found).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("未找到设备", a.state.getText().toString());
    }
}

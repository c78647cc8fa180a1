/*
 * Checks three things under Robolectric: the hand-entry BP screen stores a valid reading and posts
 * a reload message, it refuses bad input with a toast, and the big chart plots readings oldest
 * first with two limit lines. setUp calls Net.start and logs in as "u1", so every stored record is
 * found by that userNo. The enter helper fills the three fields and clicks the submit button, and
 * the tests reuse it for each submission, including from BpMeasureTest.
 */
package com.evmelor.portal.ui.activity.hands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bean.BpBean;
import com.evmelor.portal.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;
import com.ralvoro.UiHandler;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Servers;
import testing.Net;

/** Manual BP entry and the large BP trend chart of the portal. */
@RunWith(RobolectricTestRunner.class)
public class BpEntryTest {

    @Before
    public void setUp() {
        Net.start();
        // Entries are filed under this user number; the first test reads its record back by "u1".
        Configs.login("u1");
    }

    /**
     * Fills systolic, diastolic and heart rate, then submits; an empty hr string leaves heart rate
     * blank, as the validation test does.
     */
    static void enter(Activity a, String shr, String dia, String hr) {
        ((EditText) a.findViewById(R.id.shrEt)).setText(shr);
        ((EditText) a.findViewById(R.id.diaEt)).setText(dia);
        ((EditText) a.findViewById(R.id.hr)).setText(hr);
        // Despite its id, this click is what saves, as the toasts and the stored record in the
        // tests show.
        a.findViewById(R.id.cancleB).performClick();
    }

    @Test
    public void aReadingEnteredByHandIsStoredAndTheListIsToldToReload() {
        List<Integer> reloads = new ArrayList<>();
        // Registered before the screen is built, so the code of every UiHandler message sent
        // during the save is captured.
        UiHandler.register(m -> reloads.add(m.what));
        Activity a = Robolectric.buildActivity(WriteHandBloodAct.class).setup().get();
        enter(a, "135", "85", "70");
        // The save completes asynchronously, and the screen finishes after it, so this waits out
        // the server round trip.
        Net.await(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject b = Servers.health().store.find("bp", "userNo", "u1").get(0);
        // Joins the three stored fields so that one assert covers them all, for example
        // "135/85/70".
        assertEquals("135/85/70", b.get("shr").getAsString() + "/" + b.get("dia").getAsString() + "/" + b.get("hr").getAsString());
        // The stored dt is a full date-time, so the date shown on screen must be a prefix of it.
        assertTrue(b.get("dt").getAsString().startsWith(((TextView) a.findViewById(R.id.date)).getText().toString()));
        // R.layout.act_bp is the message code the BP list reacts to by reloading.
        assertTrue(reloads.contains(R.layout.act_bp));
    }

    @Test
    public void invalidEntriesAreRefusedAndNothingIsStored() {
        Activity a = Robolectric.buildActivity(WriteHandBloodAct.class).setup().get();
        // Each row holds systolic, diastolic and the expected toast; 80 over 90 fails because
        // systolic must exceed diastolic.
        String[][] cases = {{"", "80", "收缩压未填"}, {"120", "", "舒张压未填"}, {"abc", "80", "收缩压格式不正确"},
                {"120", "0", "舒张压格式不正确"}, {"80", "90", "收缩压不大于舒张压"}};
        for (String[] c : cases) {
            enter(a, c[0], c[1], "");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With no user, an otherwise valid 120/80 is sent and refused by the server instead of by
        // the form.
        Configs.login(null);
        // Clears earlier toasts so that Net.toast reports only this attempt.
        ShadowToast.reset();
        enter(a, "120", "80", "");
        assertEquals("用户不存在", Net.toast());
        assertFalse(a.isFinishing());
        assertTrue(Servers.health().store.list("bp").isEmpty());
    }

    /**
     * Heart rate is left unset because the chart plots only systolic and diastolic.
     */
    static BpBean bp(String dt, String shr, String dia) {
        BpBean b = new BpBean();
        b.setDt(dt);
        b.setShr(shr);
        b.setDia(dia);
        return b;
    }

    @Test
    public void bigChartDrawsTheReadingsOldestFirstWithTheLimitLines() {
        ArrayList<BpBean> list = new ArrayList<>();
        // Added newest first, so the chart has to reverse them.
        list.add(bp("2026-12-02 08:00:00", "150", "95"));
        list.add(bp("2026-12-01 08:00:00", "120", "80"));
        Activity a = Robolectric.buildActivity(BigChartAct.class,
                new Intent().putExtra("value", list)).setup().get();
        // The header spans the oldest to the newest date, with the time dropped.
        assertEquals("2026-12-01~2026-12-02", ((TextView) a.findViewById(R.id.times)).getText().toString());
        LineChart c = a.findViewById(R.id.chart);
        String ys = "";
        // Set 0 holds systolic and set 1 diastolic; reading both in order gives "120 150 80 95 ",
        // oldest first within each set.
        for (int s = 0; s < 2; s++) {
            for (com.github.mikephil.charting.data.Entry e : ((LineDataSet) c.getData().getDataSetByIndex(s)).getValues()) {
                ys += (int) e.getY() + " ";
            }
        }
        assertEquals("120 150 80 95 ", ys);
        // The left axis carries the 140 line first and the 90 line second.
        assertEquals(140f, c.getAxisLeft().getLimitLines().get(0).getLimit(), 0);
        assertEquals(90f, c.getAxisLeft().getLimitLines().get(1).getLimit(), 0);
    }
}

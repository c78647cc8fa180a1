/*
 * Exercises the BP list BpMeasureActivity and the meter screen BpOldAct under Robolectric. setUp
 * logs in and sets the member as "u1", then binds a real BpService so the screen's bindService
 * reaches it inside the test. The first test pairs a BpMeter by MAC and cached name, measures,
 * uploads, and checks the stored record and the list row. The others cover the prompt when no
 * meter is paired, deleting by long press, and opening the big chart after a hand entry. Row 0 of
 * the list is the chart header, so readings start at position 1.
 */
package com.evmelor.portal.ui.activity.hands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelor.portal.app.Cache;
import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.user.Configs;
import com.user.activity.clm.BpOldAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import ble.DevManager;
import ble.service.BpService;
import stubs.devices.BpMeter;
import stubs.server.Servers;
import testing.Net;

/** The portal's BP list: measuring with the paired meter, its chart header and deleting a reading. */
@RunWith(RobolectricTestRunner.class)
public class BpMeasureTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.login("u1");
        Configs.setMemberNo("u1");
        Application app = RuntimeEnvironment.getApplication();
        BpService service = Robolectric.buildService(BpService.class).create().get();
        // Robolectric does not run a bound service by itself; mapping the component to this binder
        // makes the screen's bind return this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BpService.class), service.onBind(null));
    }

    static List<JsonObject> stored() {
        return Servers.health().store.find("bp", "userNo", "u1");
    }

    /**
     * Builds the row fresh through the adapter instead of reading laid-out children, which need
     * not exist in a test.
     */
    static String text(ListView l, int position, int id) {
        return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
    }

    @Test
    public void aReadingOfThePairedMeterIsShownStoredAndListed() {
        // The shadow adapter must be on for the meter to be found.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BpMeter meter = new BpMeter("BG1234", "00:11:22:33:44:66");
        // The meter will report 128/84 with a pulse of 72.
        meter.cuff(128, 84, 72);
        // Pairing takes both the MAC and the name cached under DevManager.BP; the screen then
        // shows the name without "BG", as the expected "1234" gives.
        DevManager.setBpMac("00:11:22:33:44:66");
        Cache.create().put(DevManager.BP, "BG1234");

        BpMeasureActivity list = Robolectric.buildActivity(BpMeasureActivity.class).setup().get();
        list.findViewById(R.id.bp_clm).performClick();
        // Built from the intent the list actually started, so the navigation itself is tested.
        BpOldAct a = Robolectric.buildActivity(BpOldAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Runs posted work, such as the service connection, before the device id is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", ((TextView) a.findViewById(R.id.dev_id)).getText().toString());
        a.findViewById(R.id.status).performClick();
        // Runs until the status reads "测量完成" (measurement done).
        Net.run(() -> "测量完成".equals(((TextView) a.findViewById(R.id.status)).getText().toString()));
        assertEquals("128/84/72", ((TextView) a.findViewById(R.id.shr)).getText() + "/"
                + ((TextView) a.findViewById(R.id.dia)).getText() + "/" + ((TextView) a.findViewById(R.id.hr)).getText());

        Net.upload();
        // Net.upload triggers the upload, then the test runs until the record reaches the store.
        Net.run(() -> stored().size() == 1);
        assertEquals("1234 128 84 72", stored().get(0).get("dev").getAsString() + " " + stored().get(0).get("shr").getAsString()
                + " " + stored().get(0).get("dia").getAsString() + " " + stored().get(0).get("hr").getAsString());
        // A new list loads from the server; its two rows are the header and the one reading.
        ListView l = Robolectric.buildActivity(BpMeasureActivity.class).setup().get().findViewById(android.R.id.list);
        Net.await(() -> l.getAdapter().getCount() == 2);
        // Row 1 is the reading, and 128/84 rates "高值" (high).
        assertEquals("128 84 高值", text(l, 1, R.id.shr) + " " + text(l, 1, R.id.dia) + " " + text(l, 1, R.id.level));
    }

    @Test
    public void withNoPairedMeterTheScreenAsksForOne() {
        DevManager.setBpMac("");
        BpOldAct a = Robolectric.buildActivity(BpOldAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.status).performClick();
        assertEquals("请先添加血压设备", Net.toast());
    }

    @Test
    public void aLongPressDeletesThatReadingAndNotTheChart() {
        // The older record is 150/95 and the newer one 120/80; the list puts the newest first, so
        // 150 ends at position 2.
        Servers.health().store.add("bp", "bpId", rec("userNo", "u1", "dt", "2026-12-01 08:00:00", "shr", "150", "dia", "95", "hr", "70"));
        Servers.health().store.add("bp", "bpId", rec("userNo", "u1", "dt", "2026-12-02 08:00:00", "shr", "120", "dia", "80", "hr", "70"));
        BpMeasureActivity a = Robolectric.buildActivity(BpMeasureActivity.class).setup().get();
        ListView l = a.findViewById(android.R.id.list);
        Net.await(() -> l.getAdapter().getCount() == 3);
        // 150 rates "轻度" (mild).
        assertEquals("150 轻度", text(l, 2, R.id.shr) + " " + text(l, 2, R.id.level));
        // A long press on the header must not offer a delete, so the dialog confirmed below can
        // only come from the second press.
        l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, l.getItemIdAtPosition(0));
        l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(2, null, l), 2, l.getItemIdAtPosition(2));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming deletes the 150 reading; the list falls to the header plus one row and only
        // the 120 record stays in the store.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.await(() -> l.getAdapter().getCount() == 2);
        assertEquals("120", stored().get(0).get("shr").getAsString());
        assertEquals(1, stored().size());
        assertTrue(text(l, 1, R.id.shr).equals("120"));
    }

    @Test
    public void aHandEntryReloadsTheListAndTheChartOpensTheBigChart() {
        // One stored record gives the header plus one row.
        Servers.health().store.add("bp", "bpId", rec("userNo", "u1", "dt", "2026-12-01 08:00:00", "shr", "150", "dia", "95", "hr", "70"));
        BpMeasureActivity a = Robolectric.buildActivity(BpMeasureActivity.class).setup().get();
        ListView l = a.findViewById(android.R.id.list);
        Net.await(() -> l.getAdapter().getCount() == 2);
        // bp_no_clm opens the hand-entry screen; saving there sends the reload message, which
        // brings this list to 3 rows.
        a.findViewById(R.id.bp_no_clm).performClick();
        BpEntryTest.enter(Robolectric.buildActivity(WriteHandBloodAct.class, shadowOf(a).getNextStartedActivity()).setup().get(), "118", "76", "66");
        Net.await(() -> l.getAdapter().getCount() == 3);
        // The header row opens BigChartAct, with both readings in its "value" extra.
        l.getAdapter().getView(0, null, l).performClick();
        Intent big = shadowOf(a).getNextStartedActivity();
        assertEquals(BigChartAct.class.getName(), big.getComponent().getClassName());
        assertEquals(2, ((List<?>) big.getSerializableExtra("value")).size());
    }
}

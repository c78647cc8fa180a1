/*
 * Tests the settings menu AccessAct and the pairing screen ChangeEquAct in Robolectric, with
 * simulated BpMeter devices. open() builds each screen and keeps its controller, so tearDown can
 * destroy every screen a test opened. scan() taps a row, advances the main looper past the 8 s
 * scan and returns the dialog's list. pick() taps the choose button on the row whose item matches
 * a name. The tests check that the menu follows FEATURE_BLUETOOTH_LE, that a pick stores the
 * meter's MAC and stops BpService, that each row lists only its own kind of meter, and that a
 * restarted ScanDev gets a fresh timer.
 */
package com.user.activity.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelor.user.R;
import com.evmelor.portal.app.Cache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ble.DevManager;
import ble.scan.ScanDev;
import ble.service.BpService;
import stubs.devices.BpMeter;
import testing.Net;

/** The settings menu and the device pairing screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccessActTest {

    @Before
    public void setUp() {
        // Each test begins with the shadow Bluetooth adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Screens still open would take the next test's scan messages too. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /**
     * Filled by open(); read by tearDown to shut every screen down in the order it was opened.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends Activity> T open(Class<T> c) {
        // An explicit intent for the class itself, so each screen starts as if launched directly.
        ActivityController<T> a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c));
        opened.add(a);
        return a.setup().get();
    }

    /** Taps the row, lets the 8 s scan run out and gives the list the scan shows (null if none). */
    static ListView scan(ChangeEquAct a, int row) {
        a.findViewById(row).performClick();
        // Advances 9 s, one past the 8 s scan, so the scan's end callback has run before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // With no devices found no dialog is made, so null tells the caller the scan was empty.
        return a.dialog == null ? null : a.dialog.findViewById(R.id.list);
    }

    static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared as names, and every matching row is clicked, not only the
            // first.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.choose_equ).performClick();
            }
        }
    }

    @Test
    public void theMenuOpensEachScreenAndShowsDevicesOnlyWithBluetoothLe() {
        // Before FEATURE_BLUETOOTH_LE is set, the device row is hidden.
        assertEquals(View.GONE, open(AccessAct.class).findViewById(R.id.change_equ).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AccessAct a = open(AccessAct.class);
        // Parallel arrays: tapping rows[i] must start screens[i].
        int[] rows = {R.id.setting, R.id.my_remind, R.id.heart_reat, R.id.family_phone, R.id.blood_rate, R.id.change_equ};
        Class<?>[] screens = {SettingAct.class, RemindAct.class, HeartRateAct.class, FamilyNumAct.class,
                BloodRateAct.class, ChangeEquAct.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes each intent, so every pass checks only the screen
            // its own tap started.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aPairedBpMeterIsStoredAndItsNumberShown() {
        // Created before the scan so the scan can find it.
        new BpMeter("BG1234", "00:11:22:33:44:66");
        ChangeEquAct a = open(ChangeEquAct.class);
        ListView list = scan(a, R.id.linear1);
        assertEquals(1, list.getAdapter().getCount());
        pick(list, "BG1234");
        assertEquals("00:11:22:33:44:66", Cache.create().get(DevManager.BP_MAC));
        // Picking a meter stops BpService, so it does not stay connected to the old pairing.
        assertEquals(BpService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        // A fresh screen reads the stored pairing: the paired section is visible and shows the
        // digits of BG1234 as the number.
        ChangeEquAct again = open(ChangeEquAct.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.linear4).getVisibility());
        assertEquals("编号：1234", ((TextView) again.findViewById(R.id.text3)).getText().toString());
    }

    @Test
    public void aScanListsOnlyTheRowsKindAndASecondPickReplacesTheFirst() {
        ChangeEquAct a = open(ChangeEquAct.class);
        // No meters exist yet, so the scan returns null and shows the no-device toast.
        assertEquals(null, scan(a, R.id.linear1));
        assertEquals(a.getString(R.string.toast_no_dev_wait), Net.toast());
        new BpMeter("BG1234", "00:11:22:33:44:66");
        // This meter is not listed by the linear1 row, which finds only BG1234.
        new BpMeter("T4001", "00:11:22:33:44:77");
        ListView list = scan(a, R.id.linear1);
        assertEquals(1, list.getAdapter().getCount());
        pick(list, "BG1234");
        new BpMeter("J5678", "00:11:22:33:44:88");
        list = scan(a, R.id.linear4);
        // The paired row's scan lists two of the three meters; picking J5678 replaces the MAC
        // stored for BG1234.
        assertEquals(2, list.getAdapter().getCount());
        pick(list, "J5678");
        assertEquals("00:11:22:33:44:88", Cache.create().get(DevManager.BP_MAC));
        assertEquals("编号：5678", ((TextView) a.findViewById(R.id.text3)).getText().toString());
    }

    @Test
    public void aScanStoppedAndStartedAgainRunsItsFullEightSeconds() {
        List<String> ends = new ArrayList<>();
        // Counts each callback by name so the test can see when each scan ends.
        ScanDev scan = ScanDev.getInstance((name, mac, device) -> ends.add(name));
        scan.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Stopped at 3 s and restarted at once.
        scan.stopScan();
        scan.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // At 9 s only one call has come, so the first scan's 8 s timer did not end the restarted
        // scan.
        assertEquals(1, ends.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // By 12 s the restarted scan's own timer, due at 3 + 8 = 11 s, has added the second call.
        assertEquals(2, ends.size());
    }
}

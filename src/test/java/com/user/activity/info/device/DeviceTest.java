/*
 * Exercises the bound-device list and the per-device settings screens against the stub health
 * server, with user u1 and member m1 logged in and three devices seeded. The list opens a
 * model-specific screen for each row, unbinds a device after a confirm dialog, and asks for the
 * camera before scanning. The HM113 settings screen leads to medicine and pressure reminders and
 * to a day schedule, which is also written over Bluetooth to a stub blood-pressure meter. The
 * island screen shows and saves a map centre and radius; tests answer its place search by calling
 * onPoiSearched directly. Saved settings are read back from the 'deviceSet' and 'island' records.
 */
package com.user.activity.info.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.bluetooth.BluetoothAdapter;

import ble.DevManager;
import ble.crc.TimeMessage;
import ble.service.BpService;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bean.BindDevicesBean;
import com.evmelor.portal.app.Cache;
import com.evmelor.portal.util.PermissionUtil;
import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.user.Configs;
import com.user.activity.setting.NetSettingAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import stubs.devices.FramedBpMeter;
import stubs.server.Servers;
import testing.Net;

/** The bound devices: the list, unbinding, the camera refusal, and each device's settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.login("u1");
        Configs.setMemberNo("m1");
        device("SN113", "HM113A", "d1");
        device("SN116", "HM116W", "d2");
        device("SN305", "HM305A1", "d3");
    }

    static void device(String serial, String type, String no) {
        // deviceDesc is the type plus 型; deviceNo and deviceIndex 0 match the d1/0 key that
        // settings() reads.
        Servers.health().store.add("device", "deviceNo", rec("deviceSerial", serial, "deviceType", type,
                "deviceDesc", type + "型", "deviceNo", no, "deviceIndex", "0", "memberNo", "m1"));
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JsonObject settings() {
        // Throws on an empty list, so it is read only after a save has created the record.
        return Servers.health().store.find("deviceSet", "key", "d1/0").get(0);
    }

    /** The device settings screen of the HM113 meter, loaded. */
    static DeviceConfigAct config() {
        // Passed as the tag extra; the type, number and index choose the model's rows and the d1/0
        // settings record.
        BindDevicesBean b = new BindDevicesBean();
        b.deviceType = "HM113A";
        b.deviceNo = "d1";
        b.deviceIndex = "0";
        DeviceConfigAct c = open(DeviceConfigAct.class, new Intent().putExtra("tag", b));
        // Loading is treated as done once the wifi row reads 不可用 (unavailable), which the HM113A
        // shows.
        Net.await(() -> text(c, R.id.wifi).equals("不可用"));
        return c;
    }

    static <T extends Activity> T next(Activity from, int row, Class<T> c) {
        from.findViewById(row).performClick();
        // Builds the started screen from the row's own intent so its extras carry over.
        return open(c, shadowOf(from).getNextStartedActivity());
    }

    static void save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_save);
    }

    static void time(Activity a, int id, int hour, int minute) {
        a.findViewById(id).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        // Sets the picker and then confirms it, as a user would.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rowsOpenTheSettingsOfTheirModelAndUnbindingRemovesADevice() {
        DeviceBindListAct a = open(DeviceBindListAct.class, new Intent());
        ListView list = a.findViewById(android.R.id.list);
        Net.await(() -> list.getAdapter().getCount() == 3);
        // The expected screen for each seeded model, in seed order: HM113A settings, HM116W
        // network setting, HM305A1 location.
        Class<?>[] screens = {DeviceConfigAct.class, NetSettingAct.class, PositionLocationAct.class};
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView inflates a new row, so its click handler belongs to
            // position i.
            TextView weilan = list.getAdapter().getView(i, null, list).findViewById(R.id.weilan);
            weilan.performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        list.getAdapter().getView(0, null, list).findViewById(R.id.btnUnBind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.await(() -> list.getAdapter().getCount() == 2);
        // After the removal, SN116 moves up from position 1 to position 0.
        assertEquals("设备编号：SN116", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.deviceSerial)).getText().toString());
        assertTrue(Servers.health().store.find("device", "memberNo", "m1").stream().noneMatch(d -> d.get("deviceNo").getAsString().equals("d1")));
        // A device bound elsewhere shows once the list is pulled down.
        device("SN502", "HM502B3", "d4");
        // Calls the refresh handler directly; with d4 added, the count returns to 3.
        a.onRefresh();
        Net.await(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void refusingTheCameraShowsTheWarningAndClosesTheList() {
        DeviceBindListAct a = open(DeviceBindListAct.class, new Intent());
        a.findViewById(R.id.qr_code).performClick();
        assertEquals(PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA, shadowOf(a).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand, with the same request code the tap used.
        a.onRequestPermissionsResult(PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告！", shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the warning closes the list screen.
        Net.await(a::isFinishing);
    }

    @Test
    public void remindersSavedShowAgainWhenReopened() {
        DeviceConfigAct c = config();
        // 未设置 means no reminder is stored yet; the label becomes 已设置 after a save.
        assertEquals("未设置", text(c, R.id.medic));
        MedicRemindAct m = next(c, R.id.medic, MedicRemindAct.class);
        // The second time is refused until the first is set, and so is saving with reminders on
        // but no first time.
        m.findViewById(R.id.second_medic).performClick();
        assertEquals("请设置第一次服药时间", Net.toast());
        m.check.performClick();
        save(m);
        assertEquals("请设置第一次服药时间", Net.toast());
        time(m, R.id.first_medic, 8, 30);
        save(m);
        assertEquals("保存成功", Net.toast());
        // Stored zero-padded as HH:mm, so hour 8 and minute 30 become 08:30.
        assertEquals("08:30", settings().get("mediAlarm1").getAsString());
        // The settings screen, which is still open, updates its label after the save.
        Net.await(() -> text(c, R.id.medic).equals("已设置"));
        m = next(c, R.id.medic, MedicRemindAct.class);
        assertTrue(m.check.isChecked());
        assertEquals("08:30", text(m, R.id.first_medic));

        PresureRemindAct p = next(c, R.id.pressure, PresureRemindAct.class);
        p.check.performClick();
        time(p, R.id.first_pre, 7, 0);
        save(p);
        assertEquals("保存成功", Net.toast());
        Net.await(() -> text(c, R.id.pressure).equals("已设置"));
        p = next(c, R.id.pressure, PresureRemindAct.class);
        assertEquals("07:00", text(p, R.id.first_pre));
        // Saving the pressure reminder leaves the medicine time stored earlier unchanged.
        assertEquals("08:30", settings().get("mediAlarm1").getAsString());
    }

    @Test
    public void theDayScheduleIsSavedInOrderWrittenToThePairedMeterAndShowsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // The real BpService is created and returned for binds, so the app's Bluetooth path runs
        // against the stub meter.
        BpService service = Robolectric.buildService(BpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BpService.class), service.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This address and the R5002 name match the FramedBpMeter built below, so the app pairs
        // with it.
        DevManager.setBpMac("00:11:22:33:44:99");
        Cache.create().put(DevManager.BP, "R5002");
        FramedBpMeter meter = new FramedBpMeter("R5002", "00:11:22:33:44:99");
        DeviceConfigAct c = config();
        PresureSetAct s = next(c, R.id.pres_conf, PresureSetAct.class);
        s.check.performClick();
        // An end time cannot be picked before the start time.
        s.findViewById(R.id.end_time1).performClick();
        assertEquals("请先设置前一个时间", Net.toast());
        save(s);
        assertEquals("请设置开始时间和第一段结束时间", Net.toast());
        // Each pair is a row and the list item picked. The start list begins at 0:00, so item 8 is
        // 8:00. Each later list begins an hour after the previous pick: item 13 after 8:00 is
        // 22:00, and item 9 after 22:00 is hour 32, shown as 次日8:00 (next day).
        int[][] picks = {{R.id.start_time, 8}, {R.id.end_time1, 13}, {R.id.end_time2, 9}};
        for (int[] p : picks) {
            s.findViewById(p[0]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(p[1]);
        }
        assertEquals("次日8:00", text(s, R.id.end_time2));
        save(s);
        // Not linked yet: the meter is linked, then written, and says so.
        Net.run(() -> "计划已写入血压计".equals(ShadowToast.getTextOfLatestToast()));
        TimeMessage written = new TimeMessage();
        // Decodes the frame the meter received. Times are in minutes: 480 is 8:00, 1320 is 22:00
        // and 1920 is hour 32. The third segment, 1920-1920, is empty because only three times
        // were set.
        written.init(meter.schedule());
        assertEquals("480-1320 1320-1920 1920-1920", written.start_time + "-" + written.end_time + " "
                + written.start_time1 + "-" + written.end_time1 + " " + written.start_time2 + "-" + written.end_time2);
        JsonObject set = settings();
        // The server copy keeps hours: flag 1, then 8, 22 and 32; with end_time3 unset there is no
        // fourth time.
        assertEquals("1 8 22 32", set.get("bp24Flag").getAsString() + " " + set.get("bp24Time1").getAsString() + " "
                + set.get("bp24Time2").getAsString() + " " + set.get("bp24Time3").getAsString());
        assertFalse(set.has("bp24Time4"));
        Net.await(() -> text(c, R.id.pres_conf).equals("已设置"));
        s = next(c, R.id.pres_conf, PresureSetAct.class);
        // On reopening, 32 shows as 次日8:00, and the unset fourth time is empty, which leaves the
        // trailing space.
        assertEquals("8:00 22:00 次日8:00 ", text(s, R.id.start_time) + " " + text(s, R.id.end_time1) + " "
                + text(s, R.id.end_time2) + " " + text(s, R.id.end_time3));
    }

    static JsonObject island() {
        return Servers.health().store.find("island", "deviceNo", "d3").get(0);
    }

    @Test
    public void theSafeIslandShowsFromTheServerAndIsSwitchedAndSet() {
        // Seeded with the island switched off and a radius of 1500 m.
        Servers.health().store.add("island", "deviceNo", rec("deviceNo", "d3", "address", "西湖", "safeIslandLatitude", "30.25",
                "safeIslandLongitude", "120.15", "safeIslandVerifyRadius", "1500", "settingSafeIslandFlag", "0"));
        PositionLocationAct p = open(PositionLocationAct.class, new Intent().putExtra("deviceNo", "d3"));
        Net.await(() -> text(p, R.id.address).equals("安全岛中心：西湖"));
        assertEquals("安全岛半径（米）：1500", text(p, R.id.rudis));
        LatLng marker = p.mapView.getMap().getMapScreenMarkers().get(0).getPosition();
        assertEquals("30.25 120.15", marker.latitude + " " + marker.longitude);
        p.checkbox.performClick();
        // Ticking the box saves flag 1 because a centre exists; the test without a centre shows
        // the refusal.
        Net.await(() -> island().get("settingSafeIslandFlag").getAsString().equals("1"));

        p.findViewById(R.id.ToSheZhi).performClick();
        PositionLocationAct.SetSafeView set = p.setSafeView;
        assertEquals("西湖", set.safeCenter.getText().toString());
        // Progress counts 500 m steps, so 1500 m shows as 3 and progress 4 means 2000 m.
        assertEquals(3, set.seekBar.getProgress());
        set.safeCenter.setText("灵隐寺");
        set.seekBar.setProgress(4);
        // Called by hand because setProgress alone does not fire the end-of-touch callback.
        set.onStopTrackingTouch(set.seekBar);
        set.confirm.performClick();
        // Confirming first toasts the typed name; the failed online search follows.
        assertEquals("灵隐寺", Net.toast());
        // AMap's search needs its servers, which no host name here reaches: 1804 is its unknown-host code.
        assertEquals("error 1804", Net.toast());
        // A query shaped like the screen's own: the same keyword, page size 10, and the city limit
        // on.
        PoiSearch.Query q = new PoiSearch.Query("灵隐寺", "", "");
        q.setPageSize(10);
        q.setCityLimit(true);
        ArrayList<PoiItem> found = new ArrayList<>();
        found.add(new PoiItem("p1", new LatLonPoint(30.24, 120.1), "灵隐寺", ""));
        // Delivers a one-item success result directly; the screen takes that item as the centre
        // and saves it with the chosen radius.
        set.onPoiSearched(PoiResult.createPagedResult(q, null, null, null, 10, 1, found), AMapException.CODE_AMAP_SUCCESS);
        Net.await(() -> text(p, R.id.address).equals("安全岛中心：灵隐寺"));
        assertEquals("安全岛半径（米）：2000", text(p, R.id.rudis));
        // The save keeps the switch on and stores the new latitude and radius.
        assertEquals("30.24 2000 1", island().get("safeIslandLatitude").getAsString() + " "
                + island().get("safeIslandVerifyRadius").getAsString() + " " + island().get("settingSafeIslandFlag").getAsString());
    }

    @Test
    public void aSafeIslandWithoutACentreIsNotTurnedOn() {
        PositionLocationAct p = open(PositionLocationAct.class, new Intent().putExtra("deviceNo", "d3"));
        // d3 has no island record, so nothing follows the centre prefix.
        Net.await(() -> text(p, R.id.address).equals("安全岛中心："));
        p.checkbox.performClick();
        assertEquals("请先设置安全岛", Net.toast());
        // The tick is undone after the refusal.
        Net.await(() -> !p.checkbox.isChecked());
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnDevicesLogo() {
        device("SN502", "HM502B3", "d4");
        DeviceBindListAct a = open(DeviceBindListAct.class, new Intent());
        ListView list = a.findViewById(android.R.id.list);
        Net.await(() -> list.getAdapter().getCount() == 4);
        // Row 3 is the HM502B3 and shows a logo; when that view is reused for row 0, the logo must
        // be cleared.
        View row = list.getAdapter().getView(3, null, list);
        assertTrue(((ImageView) row.findViewById(R.id.imgLogo)).getDrawable() != null);
        assertNull(((ImageView) list.getAdapter().getView(0, row, list).findViewById(R.id.imgLogo)).getDrawable());
    }

    @Test
    public void aSafeIslandSetAfterAFailedLoadShows() {
        // d5 is not seeded yet, so loading fails; seeding it afterwards lets the later save
        // succeed.
        PositionLocationAct p = open(PositionLocationAct.class, new Intent().putExtra("deviceNo", "d5"));
        assertEquals("设备不存在", Net.toast());
        device("SN305B", "HM305A1", "d5");
        p.findViewById(R.id.ToSheZhi).performClick();
        PositionLocationAct.SetSafeView set = p.setSafeView;
        set.safeCenter.setText("西溪");
        set.confirm.performClick();
        assertEquals("西溪", Net.toast());
        assertEquals("error 1804", Net.toast());
        ArrayList<PoiItem> found = new ArrayList<>();
        found.add(new PoiItem("p2", new LatLonPoint(30.27, 120.07), "西溪", ""));
        // Reads the screen's private query field so the result pairs with the search the screen
        // actually sent.
        set.onPoiSearched(PoiResult.createPagedResult(ReflectionHelpers.getField(set, "query"), null, null, null, 10, 1, found), AMapException.CODE_AMAP_SUCCESS);
        Net.await(() -> text(p, R.id.address).equals("安全岛中心：西溪"));
        // Setting a centre does not switch the island on.
        assertFalse(p.checkbox.isChecked());
    }
}

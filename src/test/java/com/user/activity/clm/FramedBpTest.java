/*
 * Runs blood-pressure measurements against a simulated framed meter in Robolectric, checking each
 * reading on screen, in the local NewBpBean records, on the stub health server and in the meter
 * itself. setUp starts the fake network and logs in user u1. It also registers the binder of a
 * freshly created ble.bp.BpService, so a bindService call for that component reaches it. Each test
 * first pairs a meter through pair(). It then drives either BpnAct through measure() or a
 * ble.service.BpService directly, and polls with Net.run until status text, records or server data
 * change.
 */
package com.user.activity.clm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.NewBpBean;
import com.evmelor.portal.app.Cache;
import com.evmelor.portal.ui.activity.hands.BpMeasureActivity;
import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.ralvoro.UiHandler;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ble.BleStatus;
import ble.DevManager;
import ble.crc.TimeMessage;
import ble.service.BpService;
import stubs.devices.FramedBpMeter;
import stubs.server.Servers;
import testing.Net;

/** Measuring with the framed BP meters (types 3 to 5): BpnAct over ble.bp.BpService, and ble.service.BpService. */
@RunWith(RobolectricTestRunner.class)
public class FramedBpTest {

    /**
     * The one address shared by every simulated meter and by DevManager's stored pairing, so the
     * services connect to the meter the test built.
     */
    static final String MAC = "00:11:22:33:44:99";
    /** The record file: the 28-byte header, then the meter's 8 waveform packets of 16 bytes. */
    static final int RECORD = 28 + 8 * 16;
    /**
     * Created and bound in setUp; the timeout test calls onDestroy on this instance to check that
     * its GATT links were closed.
     */
    ble.bp.BpService framed;

    @Before
    public void setUp() {
        Net.start();
        Configs.login("u1");
        Configs.setMemberNo("u1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Application app = RuntimeEnvironment.getApplication();
        // Built outside any activity so the test keeps a handle on the very instance BpnAct binds
        // to.
        framed = Robolectric.buildService(ble.bp.BpService.class).create().get();
        // Without this mapping the bind from BpnAct would not reach this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ble.bp.BpService.class), framed.onBind(null));
    }

    static FramedBpMeter pair(String name) {
        // Stores the MAC for DevManager and the meter name under the BP key in Cache before the
        // meter exists, so a later connect finds both.
        DevManager.setBpMac(MAC);
        Cache.create().put(DevManager.BP, name);
        return new FramedBpMeter(name, MAC);
    }

    /** BpnAct opened as the measure hub opens it for a framed meter, and its measure button tapped. */
    static BpnAct measure() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BpnAct.class).putExtra("title", "血压测量");
        BpnAct a = Robolectric.buildActivity(BpnAct.class, i).setup().get();
        // Runs work posted during setup before the tap, so the measurement starts from a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The status view doubles as the measure button; tapping it again starts another attempt.
        a.findViewById(R.id.status).performClick();
        return a;
    }

    static String text(BpnAct a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<NewBpBean> records() {
        return NewBpBean.findAll(NewBpBean.class);
    }

    /** A waveform packet lost on the way is sent again at the app's bitmap, and the record still completes. */
    @Test
    public void aP1ReadingIsShownAndItsRecordReachesTheServerAndTheBpList() {
        FramedBpMeter meter = pair("P1001");
        meter.cuff(132, 86, 75);
        // Loses one waveform packet so the resend path runs; the file length check below shows the
        // record was still rebuilt in full.
        meter.drop(3);
        BpnAct a = measure();
        Net.run(() -> "测量完成".equals(text(a, R.id.status)));
        // Joins several fields into one string so a mismatch shows all of them at once.
        assertEquals("P1001 血压测量 132/86/75", text(a, R.id.dev_id) + " " + a.getTitle() + " "
                + text(a, R.id.shr) + "/" + text(a, R.id.dia) + "/" + text(a, R.id.hr));
        Net.run(() -> records().size() == 1);
        // Pushes the local record to the stub server; the next line polls until it is stored under
        // u1.
        Net.upload();
        Net.run(() -> Servers.health().store.find("bp", "userNo", "u1").size() == 1);
        JsonObject r = Servers.health().store.find("bp", "userNo", "u1").get(0);
        assertEquals("P1001 HM113B 132 86 75", r.get("dev").getAsString() + " " + r.get("deviceType").getAsString() + " "
                + r.get("shr").getAsString() + " " + r.get("dia").getAsString() + " " + r.get("hr").getAsString());
        // 28 + 8 × 16 = 156 bytes, so the header and all 8 packets, including the one dropped
        // above, reached the file.
        assertEquals(RECORD, new File(r.get("file").getAsString()).length());
        ListView l = Robolectric.buildActivity(BpMeasureActivity.class).setup().get().findViewById(android.R.id.list);
        // Polls until the list holds two rows; the reading is checked at position 1.
        Net.await(() -> l.getAdapter().getCount() == 2);
        assertEquals("132", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.shr)).getText().toString());
    }

    @Test
    public void anAbsentMeterTimesOutAMeasurementWithoutCuffFailsAndTheServiceClosesItsLink() {
        // Pairs without creating a meter, so the first connect attempt can only time out.
        DevManager.setBpMac(MAC);
        Cache.create().put(DevManager.BP, "P1001");
        BpnAct a = measure();
        Net.run(() -> "连接超时".equals(text(a, R.id.status)));
        // The meter appears only after the timeout and cuff() is never called on it, so the second
        // tap connects but its measurement fails.
        FramedBpMeter meter = new FramedBpMeter("P1001", MAC);
        a.findViewById(R.id.status).performClick();
        Net.run(() -> "测量失败".equals(text(a, R.id.status)));
        // Destroying the bound service must close every GATT opened to the meter; the non-empty
        // check proves at least one link was made.
        framed.onDestroy();
        List<BluetoothGatt> links = shadowOf(meter.device).getBluetoothGatts();
        assertTrue(!links.isEmpty() && links.stream().allMatch(g -> shadowOf(g).isClosed()));
    }

    @Test
    public void theServiceTakesTheMetersStoredAndNewReadings() {
        FramedBpMeter meter = pair("R5002");
        meter.cuff(150, 95, 80);
        // The first start() below collects this stored reading, flagged 1, and the second start()
        // takes a new measurement, flagged 0.
        meter.measureOnSchedule();
        BpService s = Robolectric.buildService(BpService.class).create().get();
        s.start();
        Net.run(() -> records().size() == 1);
        assertEquals(BleStatus.LinkDevEd, s.getmBleStatus());
        assertEquals("HM117B1 1 150", records().get(0).getDeviceType() + " " + records().get(0).getH24Flag()
                + " " + records().get(0).getShr());
        s.start();
        Net.run(() -> s.getmBleStatus() == BleStatus.ClmOk && records().size() == 2);
        assertEquals("150/95/80 0", s.getBpResult().getShr() + "/" + s.getBpResult().getDia() + "/"
                + s.getBpResult().getHr() + " " + records().get(1).getH24Flag());
        assertEquals(RECORD, records().get(1).getFile().length());
    }

    @Test
    public void theServiceReadsAndWritesTheMeters24HourSchedule() {
        FramedBpMeter meter = pair("R5002");
        List<Object> amb = new ArrayList<>();
        UiHandler.XCallback c = msg -> {
            if (msg.what == R.layout.act_amb_bp) {
                // A message with no object is taken as the acknowledgement of a schedule write and
                // recorded as "set".
                amb.add(msg.obj == null ? "set" : msg.obj);
            }
        };
        UiHandler.register(c);
        BpService s = Robolectric.buildService(BpService.class).create().get();
        s.start();
        // Waits until the service has read the schedule into tm and posted that same object to
        // UiHandler.
        Net.run(() -> s.tm != null && amb.contains(s.tm));
        // Start-end/frequency of the meter's two windows, as held in tm after the read.
        assertEquals("420-1320/30 1320-1860/60", s.tm.start_time + "-" + s.tm.end_time + "/" + s.tm.fre + " "
                + s.tm.start_time1 + "-" + s.tm.end_time1 + "/" + s.tm.fre1);
        TimeMessage tm = new TimeMessage();
        tm.setTime(1, 8);
        tm.setTime(2, 13);
        tm.fre = 20;
        s.setBpAmb(tm);
        Net.run(() -> amb.contains("set"));
        // Unregistered before the asserts so this callback does not receive later tests' messages.
        UiHandler.unregister(c);
        // The bytes the meter received must equal the serialized TimeMessage that was passed to
        // setBpAmb.
        assertArrayEquals(tm.toBytes(), meter.schedule());
    }
}

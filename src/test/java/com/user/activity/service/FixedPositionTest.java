package com.user.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.evmelor.portal.app.Cache;
import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubs.server.Servers;
import stubs.server.Store;
import testing.Net;

/** Locating the member's watch: the phone's position is sent and the watch's last report marked. */
@RunWith(RobolectricTestRunner.class)
public class FixedPositionTest {

    /** Lets the 10 s wait pass, then waits for the query's answer (a retry is scheduled, or the dialog shows). */
    static void tenSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Net.await(() -> !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime())
                || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void thePhonesFixIsSentAndTheWatchsLastReportMarked() {
        Net.start();
        Configs.setMemberNo("m1");
        Store st = Servers.health().store;
        st.add("device", "deviceNo", rec("deviceSerial", "SN305", "deviceType", "HM305A1", "deviceNo", "d3", "memberNo", "m1"));
        FixedPositionAct a = Robolectric.buildActivity(FixedPositionAct.class).setup().get();
        Location fix = new Location("gps");
        fix.setLatitude(30.27);
        fix.setLongitude(120.16);
        a.onLocationChanged(new AMapLocation(fix));
        assertEquals("30.27 120.16", Cache.create().get("Latitude") + " " + Cache.create().get("Longitude"));
        Net.await(() -> st.list("phone").size() == 1);

        // The watch has reported nothing: the query is asked four more times, then the dialog offers to locate again.
        for (int i = 0; i < 5; i++) {
            tenSeconds();
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设备暂无定位信息,是否重新定位", shadowOf(d).getMessage().toString());
        st.add("position", "id", rec("deviceNo", "d3", "latitude", "30.25", "longitude", "120.15", "address", "西湖"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app has the answer once it waits the 10 s before its query again.
        Net.await(() -> st.list("phone").size() == 2 && waiting() > 5000);
        assertEquals("30.27", st.list("phone").get(1).get("latitude").getAsString());
        tenSeconds();
        MapView map = a.findViewById(R.id.map);
        Net.await(() -> map.getMap().getMapScreenMarkers().stream().anyMatch(m -> "西湖".equals(m.getTitle())));
        Marker watch = map.getMap().getMapScreenMarkers().stream().filter(m -> "西湖".equals(m.getTitle())).findFirst().get();
        assertEquals("30.25 120.15", watch.getPosition().latitude + " " + watch.getPosition().longitude);
    }

    @Test
    public void leavingTheScreenDropsTheWaitingQuery() {
        Net.start();
        Configs.setMemberNo("m1");
        ActivityController<FixedPositionAct> c = Robolectric.buildActivity(FixedPositionAct.class).setup();
        Net.await(() -> waiting() > 5000);
        c.pause().stop().destroy();
        assertTrue(waiting() < 5000);
    }

    /** How long until the last task on the main looper is due (the query waits 10 s). */
    static long waiting() {
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }
}

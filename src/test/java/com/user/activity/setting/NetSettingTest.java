/*
 * Opens NetSettingAct for device serial SN116, passed in the "tag" extra, and checks that saving
 * without a network name only toasts and writes nothing to the wifi table. After a save that
 * finishes the screen, a fresh screen loads the stored name and password back.
 */
package com.user.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.content.Intent;
import android.widget.TextView;

import com.evmelor.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Servers;
import testing.Net;

/** The Wi-Fi settings of a Wi-Fi meter. */
@RunWith(RobolectricTestRunner.class)
public class NetSettingTest {

    static NetSettingAct open() {
        return Robolectric.buildActivity(NetSettingAct.class, new Intent().putExtra("tag", "SN116")).setup().get();
    }

    static void type(NetSettingAct a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void theNetworkIsRefusedWithoutANameAndShowsAgainOnceSaved() {
        Net.start();
        // The settings screen finds its device on the server by serial, so the device must be
        // seeded first.
        Servers.health().store.add("device", "deviceNo", rec("deviceSerial", "SN116", "deviceType", "HM116W", "deviceNo", "d2"));
        NetSettingAct a = open();
        type(a, R.id.wifi_pwd, "12345678");
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals("请输入网络名称", Net.toast());
        assertTrue(Servers.health().store.list("wifi").isEmpty());
        type(a, R.id.wifi_name, "家里");
        shadowOf(a).clickMenuItem(R.id.action_save);
        // Saving talks to the server, so wait until the screen closes before opening it again.
        Net.await(a::isFinishing);
        NetSettingAct again = open();
        // The saved values arrive from the server after the screen opens, hence the wait.
        Net.await(() -> ((TextView) again.findViewById(R.id.wifi_name)).getText().toString().equals("家里"));
        assertEquals("12345678", ((TextView) again.findViewById(R.id.wifi_pwd)).getText().toString());
    }
}

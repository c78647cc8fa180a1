/*
 * Robolectric tests of the single ECG measurement screen, driven by a stub recorder and a stub
 * cloud reached through the stubbed network that setUp starts. Each test first calls open, which
 * stores the paired recorder's name and MAC in the cache, DevManager and the SDK before building
 * the screen, and tearDown relies on the screen that open kept. run advances the main looper in
 * 100 ms steps until a condition on the screen or the database holds. The tests cover a full
 * measurement that is saved and uploaded, a recorder that never answers, and the drawing thread's
 * lifetime.
 */
package com.evmelor.portal.ui.activity.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.bean.EcgBeanT;
import com.evmelor.ecg.sdk.util.EcgSdk;
import com.evmelor.ecg.sdk.widget.ShowEcgDisplayLayer;
import com.evmelor.portal.R;
import com.evmelor.portal.app.Cache;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ble.DevManager;
import stubs.devices.EcgRecorder;
import stubs.server.Servers;
import testing.Net;

/** Measuring an ECG with the new SDK's recorder, and its upload to the ECG cloud. */
@RunWith(RobolectricTestRunner.class)
public class EcgActivityTest {

    /**
     * Set only by open; tearDown pauses, stops and destroys it, so a test that never calls open
     * fails in tearDown.
     */
    ActivityController<EcgActivity> screen;

    @Before
    public void setUp() {
        Net.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // What MainActivity and the ECG list do before a measurement: the SDK's init and the cloud's user.
        EcgSdk.getInstance().init(RuntimeEnvironment.getApplication());
        EcgSdk.getInstance().setUserId("ecg-u1");
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    /** Opens the screen as the measure tab's ECG card does for the paired recorder. */
    EcgActivity open(String name, String mac) {
        Cache.create().put(DevManager.ECG, name);
        DevManager.setEcgMac(mac);
        // The SDK takes its serial and MAC back from DevManager after they are written, so it and
        // the screen see the same recorder.
        EcgSdk.getInstance().setSn(DevManager.getECGDevName());
        EcgSdk.getInstance().setMac(DevManager.getEcgMac());
        Application app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(EcgActivity.class, new Intent(app, EcgActivity.class).putExtra("title", "心电单次测量"));
        return screen.setup().get();
    }

    static String text(EcgActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the clock in steps of 100 ms (the recorder sends every 500 ms) until done, at most seconds long. */
    static void run(int seconds, BooleanSupplier done) throws InterruptedException {
        // The step count is seconds times 10, so run(90, ...) allows 900 steps, 90 s of looper
        // time; the short real sleep gives other threads time between steps.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(3);
        }
        // The condition is checked once more after the loop, so a run that used up every step
        // fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aMeasurementOfThePairedRecorderIsDrawnSavedAndUploaded() throws Exception {
        EcgRecorder recorder = new EcgRecorder("T40021", "00:11:22:33:44:21", 72);
        recorder.drop(20);
        EcgActivity a = open("T40021", "00:11:22:33:44:21");
        ShowEcgDisplayLayer layer = a.findViewById(R.id.ecg);
        // Calling surfaceCreated on each registered callback is what starts the layer's drawing in
        // this test.
        for (SurfaceHolder.Callback c : shadowOf(layer).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(layer.getHolder());
        }
        run(10, () -> text(a, R.id.status).equals(a.getString(R.string.ecg_measuring)));
        assertEquals("设备版本 T4 V1.2", text(a, R.id.version));
        // The 90 s limit covers the 60-second recording asserted below plus connecting.
        run(90, () -> text(a, R.id.status).equals(a.getString(R.string.ecg_saved)));
        int hr = Integer.parseInt(((TextView) a.findViewById(R.id.hr).findViewById(R.id.value)).getText().toString());
        // The shown heart rate may differ from the recorder's 72 bpm by at most 3.
        assertTrue("heart rate " + hr, Math.abs(hr - 72) <= 3);
        assertTrue(layer.getIndex() > 0);
        assertEquals("导联正常", text(a, R.id.lead));

        List<EcgBeanT> rows = EcgBeanT.findAll(EcgBeanT.class);
        assertEquals(1, rows.size());
        File file = new File(rows.get(0).getFilePath());
        // Length, device id and heart rate are joined into one string, so a single assertion
        // checks and shows all three.
        assertEquals("60 T40021 72", rows.get(0).getLength() + " " + rows.get(0).getDevId() + " " + rows.get(0).getHeart());
        Net.upload();
        // The uploaded row leaves the local table; its recording file is expected to be removed
        // with it.
        run(20, () -> EcgBeanT.findAll(EcgBeanT.class).isEmpty());
        assertTrue(!file.exists());
        List<JsonObject> cloud = Servers.ecg().store.find("ecg", "userId", "ecg-u1");
        assertEquals(1, cloud.size());
        // The cloud record keeps the local take time, the 60 s length, and a rates string of 3000
        // characters.
        assertEquals(rows.get(0).getTakeTime() + " 60 3000", cloud.get(0).get("takeTime").getAsString() + " "
                + cloud.get(0).get("length").getAsString() + " " + cloud.get(0).get("rates").getAsString().length());
        JsonObject f = Servers.ecg().store.find("ecgFile", "id", cloud.get(0).get("fileId").getAsString()).get(0);
        // The uploaded file is 10 bytes followed by 506 bytes for each of the 60 seconds, 30370
        // bytes in all.
        assertEquals(10 + 60 * 506, f.get("size").getAsInt());
    }

    @Test
    public void aRecorderThatNeverAnswersEndsInTheConnectTimeout() throws Exception {
        EcgActivity a = open("T40022", "00:11:22:33:44:22");
        run(5, () -> text(a, R.id.status).equals(a.getString(R.string.ecg_connecting)));
        // After the connecting status, the screen has up to 40 s to reach the timeout status, and
        // no record may be saved.
        run(40, () -> text(a, R.id.status).equals(a.getString(R.string.ecg_timeout)));
        assertTrue(EcgBeanT.findAll(EcgBeanT.class).isEmpty());
    }

    @Test
    public void theDrawingThreadEndsWithItsSurface() throws Exception {
        ShowEcgDisplayLayer layer = open("T40023", "00:11:22:33:44:23").findViewById(R.id.ecg);
        // Threads alive before surfaceCreated are excluded, so the thread named "SurfaceView"
        // found next is the one the layer started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        layer.surfaceCreated(layer.getHolder());
        Thread drawing = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("SurfaceView") && !before.contains(t)).findFirst().get();
        layer.surfaceDestroyed(layer.getHolder());
        // The join waits at most 2 s, after which the thread must have ended.
        drawing.join(2000);
        assertTrue(!drawing.isAlive());
    }
}

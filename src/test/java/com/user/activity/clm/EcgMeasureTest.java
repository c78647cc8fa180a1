/*
 * Drives ECG measuring on EcgAct and EcgOldAct with recorder objects under Robolectric, advancing
 * time by hand. Each test opens a screen whose title picks segment or 24-hour mode and creates the
 * matching engine service. run hands every queued service start to that one instance, then moves
 * the main looper on a second at a time, so screen, service and recorder advance together. Records
 * are saved locally as EcgBean rows, uploaded from the screen's list and analysed into the
 * server's "ecg" store. Whatever a test opens is registered in ends and closed by tearDown. setUp
 * resets the login, the day flag, the EcgSave state, the pairing, Bluetooth, media info and m1's
 * profile.
 */
package com.user.activity.clm;

import static com.user.activity.service.EcgRecordsTest.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.EcgBean;
import com.evmelor.portal.app.Cache;
import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;
import com.user.Configs;
import com.user.activity.info.ChangeEquAct;
import com.user.activity.service.EcgDetailsAct;
import com.user.activity.service.EcgListAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ble.BleUtils;
import ble.DevManager;
import ble.EcgSave;
import ble.crc.MessageBean;
import ble.crc.MessageFactory;
import ble.service.EcgService;
import com.telbelix.ble.DaemonService;
import stubs.devices.OldEcgRecorder;
import stubs.devices.T6Recorder;
import stubs.server.Servers;
import testing.Net;

/** ECG measuring on the two older engines (EcgAct over ble.service.EcgService, EcgOldAct over com.telbelix.ble.EcgService) with the recorder stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EcgMeasureTest {

    /**
     * A title that puts either screen into 24-hour mode.
     */
    static final String DAY = "24小时心电采集";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Class names of every service start that run saw, so a test can check that DaemonService was
     * started.
     */
    final Set<String> started = new HashSet<>();
    /**
     * Cleanup steps, in the order things were opened.
     */
    final List<Runnable> ends = new ArrayList<>();

    @Before
    public void setUp() {
        Net.start();
        Configs.login("m1");
        Configs.setMemberNo("m1");
        // Clears a day run left over from an earlier test.
        Configs.setH24(false);
        // Clears any pending day record save.
        EcgSave.getInstance().setEcgSave(0);
        // Unpairs, so a test that does not pair sees no recorder.
        pair(null, null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Gives Robolectric's MediaPlayer info for any source, so screens that play sounds do not
        // fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Puts a profile for m1 in the server store before any screen loads.
        Servers.health().store.add("profile", "userNo", rec("userNo", "m1", "name", "张三", "sex", "1", "birthday", "19800102"));
    }

    /** The recorder picked on the pairing screen. */
    static void pair(String name, String mac) {
        DevManager.setEcgMac(mac);
        Cache.create().put(DevManager.ECG, name);
    }

    /** Closes the screens and services the test opened (each screen hears every UiHandler message while it lives). */
    @After
    public void tearDown() {
        ends.forEach(Runnable::run);
    }

    /** Opens the screen as the measuring tiles do, with their title; it is not drawn, which keeps minutes of streaming quick. */
    <A extends Activity> A open(Class<A> screen, String title) {
        // Stops at resume without making the window visible, which skips layout and drawing.
        ActivityController<A> c = Robolectric.buildActivity(screen, new Intent().putExtra("title", title)).create().start().resume();
        // Destroying the screen afterwards stops it from handling UiHandler messages sent during
        // later tests.
        ends.add(() -> c.pause().stop().destroy());
        return c.get();
    }

    /** The engine's service, as the system creates it at the first start. */
    <S extends Service> S service(Class<S> engine) {
        // Only created; its starts arrive later through run.
        ServiceController<S> c = Robolectric.buildService(engine).create();
        ends.add(c::destroy);
        return c.get();
    }

    /** Runs the clock until done, for at most seconds. */
    void run(Service s, int seconds, BooleanSupplier done) throws InterruptedException {
        // Checks done before each second and stops early once it holds, so at most seconds ticks
        // run.
        for (int i = 0; i < seconds && !done.getAsBoolean(); i++) {
            run(s, 1);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the clock a second at a time; each start of the service goes to its one instance, as the system does. */
    void run(Service s, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // Drains every start queued since the last tick; starts of other services are only
            // recorded.
            for (Intent in; (in = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(in.getComponent().getClassName());
                if (in.getComponent().getClassName().equals(s.getClass().getName())) {
                    s.onStartCommand(in, 0, 1);
                }
            }
            // Moves the looper clock one second and runs the callbacks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A short real sleep lets work on other threads catch up before the next tick.
            Thread.sleep(10);
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static List<EcgBean> saved() {
        return EcgBean.where().find(EcgBean.class);
    }

    /** Taps the ring and runs until the screen shows status. */
    void tap(Activity a, Service s, String status) throws InterruptedException {
        a.findViewById(R.id.measure).performClick();
        run(s, 30, () -> status.equals(text(a, R.id.status)));
    }

    /** The screen lists the newest record under label; its upload button sends it with its file. */
    static void upload(Activity a, String label, EcgBean e) {
        ListView l = a.findViewById(R.id.list);
        // Waits for exactly one row with this record's take time, which shows the new record is
        // listed.
        Net.await(() -> l.getCount() == 1 && e.getTakeTime().equals(((EcgBean) l.getItemAtPosition(0)).getTakeTime()));
        View row = l.getAdapter().getView(0, null, l);
        assertEquals(label + " " + e.getTakeTime(), text(row, R.id.name) + " " + text(row, R.id.time));
        // The row's update button starts the upload.
        row.findViewById(R.id.update).performClick();
    }

    /** The server's analysis of the one uploaded record: its times and heart rate. */
    static String analysed() {
        // times and heartRate come from the server's analysis of the uploaded file.
        Net.await(() -> Servers.health().store.list("ecg").size() == 1);
        JsonObject r = Servers.health().store.list("ecg").get(0);
        return r.get("times").getAsString() + " " + r.get("heartRate").getAsString();
    }

    @Test
    public void doubleWireSegmentIsKeptFromItsFirstSampleListedAtOnceUploadedAndViewedWithTheWaveformsHeartRate() throws Exception {
        new OldEcgRecorder("BD0001", "00:11:22:33:44:71").heart(60);
        pair("BD0001", "00:11:22:33:44:71");
        EcgService service = service(EcgService.class);
        EcgAct a = open(EcgAct.class, EcgAct.TAG);
        // The first tap connects and runs until the screen reads "保存".
        tap(a, service, "保存");
        assertEquals("电量：90%", text(a, R.id.energy));
        // The second tap starts the segment, which is given up to 400 seconds to be saved.
        a.findViewById(R.id.measure).performClick();
        run(service, 400, () -> !saved().isEmpty());
        assertEquals("60bpm", text(a, R.id.heart));
        EcgBean e = saved().get(0);
        // One lead, the digits of the recorder's name as device number, and 360 seconds long.
        assertEquals("1 0001 360", e.getLeads() + " " + e.getDeviceNo() + " " + e.getLongTime());
        // The file name starts with the end time as yyyyMMddHHmmss; the take time must lie 360 000
        // ms before it, within one second, so the record is dated from its first sample.
        long end = FormatUtils.parse("yyyyMMddHHmmss", e.getFile().getName().substring(0, 14)).getTime();
        assertTrue(e.getTakeTime(), Math.abs(FormatUtils.parse("yyyy-MM-dd HH:mm:ss", e.getTakeTime()).getTime() - (end - 360_000)) <= 1000);

        upload(a, "上一次片段心电采集时间", e);
        assertEquals("360 60", analysed());
        ListView l = a.findViewById(R.id.list);
        // The record is marked uploaded, and clicking it opens EcgDetailsAct.
        Net.await(() -> ((EcgBean) l.getItemAtPosition(0)).updated() == 1);
        l.performItemClick(null, 0, 0);
        assertEquals(EcgDetailsAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderEngineListsASegmentOfTheSingleRecorderAtOnceAndItsUploadWithTheWaveformsHeartRate() throws Exception {
        new OldEcgRecorder("H0002", "00:11:22:33:44:72").heart(60);
        pair("H0002", "00:11:22:33:44:72");
        com.telbelix.ble.EcgService service = service(com.telbelix.ble.EcgService.class);
        EcgOldAct a = open(EcgOldAct.class, EcgOldAct.TAG);
        tap(a, service, "保存");
        a.findViewById(R.id.measure).performClick();
        run(service, 400, () -> !saved().isEmpty());
        assertEquals("60bpm 电量：90%", text(a, R.id.heart) + " " + text(a, R.id.energy));
        EcgBean e = saved().get(0);
        assertEquals("1 0002 360", e.getLeads() + " " + e.getDeviceNo() + " " + e.getLongTime());
        upload(a, "上一次片段心电采集时间", e);
        assertEquals("360 60", analysed());
        ListView l = a.findViewById(R.id.list);
        Net.await(() -> ((EcgBean) l.getItemAtPosition(0)).updated() == 1);
    }

    @Test
    public void dayStoredOnTheT6ArrivesWholeThoughAPacketIsDroppedAndUploadsWithItsHeartRate() throws Exception {
        T6Recorder t6 = new T6Recorder("T60003", "00:11:22:33:44:73", 100);
        t6.battery(50);
        // The recorder drops one packet, which the expected file length below still has to
        // survive.
        t6.drop(1);
        pair("T60003", "00:11:22:33:44:73");
        EcgService service = service(EcgService.class);
        EcgAct a = open(EcgAct.class, DAY);
        tap(a, service, "保存");
        // The T6 reports 75 bpm and a battery at 50%.
        assertEquals("75bpm 电量：50%", text(a, R.id.heart) + " " + text(a, R.id.energy));
        a.findViewById(R.id.measure).performClick();
        // Below 60% the day run is refused, and OK only closes the prompt.
        answer("提示：因电量小于60%，不能完成24小时心电采集。请充电之后再开始采集", DialogInterface.BUTTON_POSITIVE);
        t6.battery(90);
        // After charging to 90%, two seconds let the screen see the new level.
        run(service, 2);
        // This tap starts the day run; the status turns "放弃任务" (abandon task) while the recorder
        // stores.
        tap(a, service, "放弃任务");
        assertTrue(t6.storing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ecg24).getVisibility());
        run(service, 10, () -> t6.firmware != null);
        // The engine sends firmware during the run, which must match the asset byte for byte.
        assertArrayEquals(app.getAssets().open("hm502b5_1.0.1.bin").readAllBytes(), t6.firmware);

        t6.end(80001);
        run(service, 300, () -> !saved().isEmpty());
        EcgBean e = saved().get(0);
        // A 24 in the leads field marks a day record of 80000 seconds.
        assertEquals("24 80000 T60003", e.getLeads() + " " + e.getTimes() + " " + e.getDeviceNo());
        assertEquals(200002, e.getFile().length());
        upload(a, "上一次24小时心电采集时间", e);
        // The prompt shows the length: 80000 s is 22 h (79200 s) plus 13 min 20 s.
        answer("提示：是否上传24小时心电数据(22h13m20s)", DialogInterface.BUTTON_POSITIVE);
        assertEquals("80000 75", analysed());
    }

    @Test
    public void abandoningTheDayTaskTakesTwoYesesStopsTheRecorderAndKeepsNothing() throws Exception {
        T6Recorder t6 = new T6Recorder("T60004", "00:11:22:33:44:74", 101);
        pair("T60004", "00:11:22:33:44:74");
        EcgService service = service(EcgService.class);
        EcgAct a = open(EcgAct.class, DAY);
        tap(a, service, "保存");
        tap(a, service, "放弃任务");
        run(service, 3);
        a.findViewById(R.id.measure).performClick();
        answer("提示：是否放弃24小时采集任务。", DialogInterface.BUTTON_POSITIVE);
        answer("提示：是否确定放弃24小时采集任务。", DialogInterface.BUTTON_POSITIVE);
        // After two confirmations the status returns to "保存" and the recorder stops storing.
        run(service, 10, () -> "保存".equals(text(a, R.id.status)) && !t6.storing());
        // Ten more seconds check that nothing gets saved late.
        run(service, 10);
        assertEquals(View.GONE, a.findViewById(R.id.ecg24).getVisibility());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void olderEngineDayRunAsksOnLowBatteryAndIsSavedAsADayRecordThenItsListOpens() throws Exception {
        OldEcgRecorder r = new OldEcgRecorder("BD0005", "00:11:22:33:44:75");
        // 80% is below the older engine's 85% limit.
        r.battery(80);
        pair("BD0005", "00:11:22:33:44:75");
        com.telbelix.ble.EcgService service = service(com.telbelix.ble.EcgService.class);
        EcgOldAct a = open(EcgOldAct.class, DAY);
        a.findViewById(R.id.measure).performClick();
        // The older engine starts the countdown from 23h59min before the battery prompt is
        // answered.
        run(service, 30, () -> text(a, R.id.status).startsWith("23h59min"));
        // Here the prompt asks whether to continue, and OK keeps the run going.
        answer("提示：因电量小于85%，不能完成24小时心电采集。是否继续采集", DialogInterface.BUTTON_POSITIVE);
        run(service, 60);
        // The day flag is set and DaemonService was started through run.
        assertTrue(Configs.isH24() && started.contains(DaemonService.class.getName()));
        DaemonService daemon = service(DaemonService.class);
        // A start with a null intent is enough for the daemon to post a foreground notification.
        daemon.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(daemon).getLastForegroundNotification() != null);
        a.findViewById(R.id.measure).performClick();
        // Tapping during the day run offers "保存" on the negative button.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "保存".contentEquals(
                ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Net.await(() -> a.isFinishing());
        Intent list = shadowOf(a).getNextStartedActivity();
        // Saving finishes the screen and opens EcgListAct titled for day analysis.
        assertEquals(EcgListAct.class.getName() + " 24小时心电采集分析", list.getComponent().getClassName() + " " + list.getStringExtra("title"));
        EcgBean e = saved().get(0);
        assertEquals("24 0005", e.getLeads() + " " + e.getDeviceNo());
        // times is the seconds since Configs.startTime, within one second.
        assertTrue(e.getTimes(), Math.abs(Long.parseLong(e.getTimes()) - (System.currentTimeMillis() - Configs.startTime()) / 1000) <= 1);
        assertFalse(Configs.isH24());
        // A minute later the daemon has stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(shadowOf(daemon).isStoppedBySelf());
    }

    @Test
    public void leadsTakenOffEndASegmentAndOneOfThirtySecondsOrLessIsNotKept() throws Exception {
        OldEcgRecorder r = new OldEcgRecorder("H0006", "00:11:22:33:44:76");
        pair("H0006", "00:11:22:33:44:76");
        EcgService service = service(EcgService.class);
        EcgAct a = open(EcgAct.class, EcgAct.TAG);
        tap(a, service, "保存");
        a.findViewById(R.id.measure).performClick();
        run(service, 10);
        assertTrue(text(a, R.id.status).startsWith("采集了"));
        r.lead(false);
        // With the leads off the status reads "请连接导联线" (connect the lead wires) and the segment
        // ends.
        run(service, 30, () -> "请连接导联线".equals(text(a, R.id.status)));
        r.lead(true);
        run(service, 30, () -> "保存".equals(text(a, R.id.status)));
        // The segment lasted about ten seconds, at most thirty, so no record is kept and the file
        // folder is left empty.
        assertTrue(saved().isEmpty());
        assertEquals(0, BleUtils.getFile(0).getParentFile().listFiles().length);
    }

    @Test
    public void withoutAPairedRecorderBothScreensSendTheUserToPairOne() {
        for (Activity a : new Activity[]{open(EcgAct.class, EcgAct.TAG), open(EcgOldAct.class, EcgOldAct.TAG)}) {
            a.findViewById(R.id.measure).performClick();
            assertEquals("您还没有添加心电常用设备,请添加", Net.toast());
            assertEquals(ChangeEquAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aFrameSentTwiceIsTheSameAndABareFrameAfterOneWithParamsIsRead() {
        // Command 0x28 with param 3 and no data.
        MessageBean bare = new MessageBean((byte) 0x28, 3, null);
        byte[] once = bare.toBytes(true);
        // Encoding twice must give the same bytes.
        assertArrayEquals(once, bare.toBytes(true));
        MessageFactory f = MessageFactory.getInstance();
        f.setEcg();
        List<MessageBean> read = new ArrayList<>();
        // A frame with data and then the bare frame, fed to the factory one byte at a time.
        for (byte[] frame : new byte[][]{new MessageBean((byte) 0x21, 0, new byte[]{1, 2}).toBytes(true), once}) {
            for (byte b : frame) {
                MessageBean m = f.init(b);
                if (m != null) {
                    read.add(m);
                }
            }
        }
        // 33 is 0x21 and 40 is 0x28; the bare frame after one with params reads its param as null.
        assertEquals("33 40 null", read.get(0).cmd + " " + read.get(1).cmd + " " + read.get(1).param);
    }

    /** The clock is past its first minute, so a check armed for a fixed time would already be due. */
    @Test
    public void theOlderEnginesCheckIsAMinuteAheadAndItsDaySamplesOutliveTheService() throws Exception {
        new OldEcgRecorder("BD0007", "00:11:22:33:44:77");
        pair("BD0007", "00:11:22:33:44:77");
        // Sixty-one seconds pass before the service exists, so the clock is beyond its first
        // minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        com.telbelix.ble.EcgService service = service(com.telbelix.ble.EcgService.class);
        EcgOldAct a = open(EcgOldAct.class, DAY);
        a.findViewById(R.id.measure).performClick();
        run(service, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The armed check still lies ahead of the current elapsed time.
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() > SystemClock.elapsedRealtime());
        run(service, 30, () -> text(a, R.id.status).startsWith("23h59min"));
        // Destroying the service mid-run must leave the day's samples in the day file.
        service.onDestroy();
        assertTrue(Configs.getFile24().length() > 0);
    }

    @Test
    public void aPacketOfTenSamplesIsDrippedOutWhole() {
        EcgAct a = open(EcgAct.class, EcgAct.TAG);
        // Sends ten samples to the screen's data_ecg handler; a second later all of them have been
        // drawn and the buffer is null.
        UiHandler.create(R.id.data_ecg).obj(new int[10]).send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, a.buffer);
    }

    /** On the T6 the file cannot be opened; on the older engine the day file cannot be moved (a folder has its name). */
    @Test
    public void aDayRecordThatCannotBeWrittenIsNotTakenForSaved() throws Exception {
        EcgSave ecgSave = EcgSave.getInstance();
        ecgSave.setEcgSave(1);
        ecgSave.setEcgSaveTime(1_800_000_000_000L);
        // A folder at the file's path stops it from being opened, so initSave resets the save
        // state to 0.
        assertTrue(BleUtils.getFile(1_800_000_000_000L).mkdirs());
        ecgSave.initSave();
        assertEquals(0, ecgSave.isEcgSave());

        pair("BD0008", "00:11:22:33:44:78");
        Configs.setH24(true);
        // Sets up an unfinished day run with 5000 values and a 1000-byte day file.
        Configs.addValue(5000);
        Files.write(Configs.getFile24().toPath(), new byte[1000]);
        // A folder named "taken" under the run's start time blocks the move of the day file.
        assertTrue(new File(com.telbelix.ble.EcgService.getSumDir(), Configs.startTime() + "/taken").mkdirs());
        EcgOldAct a = open(EcgOldAct.class, DAY);
        a.findViewById(R.id.measure).performClick();
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("该数据保存失败", Net.toast());
        // The failed save leaves the day flag on, the file intact and no record saved.
        assertTrue(Configs.isH24() && saved().isEmpty() && Configs.getFile24().length() == 1000);
    }
}

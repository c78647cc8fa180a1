/*
 * Checks the ECG record screens under Robolectric, using records made on the phone by record() and
 * records seeded on the stubbed server. These are listed by kind, replayed, uploaded, analysed and
 * downloaded as a report, and alarm records are filtered by the member's heart-rate limits. record
 * builds a synthetic waveform whose rate and peaks are known, so the analysis texts can be checked
 * against numbers worked out from the samples. Dialogs are answered through answer, and next
 * asserts which screen an intent opens before building it, so each step of a flow continues from
 * the previous one's started activity.
 */
package com.user.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.ralvoro.FormatUtils;
import com.user.Configs;
import com.user.activity.info.InfomationAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ble.BleUtils;
import ble.CircleData;
import stubs.server.Servers;
import testing.Net;

/** ECG records: lists by kind, replay, upload, the server's analysis and report, alarms. */
@RunWith(RobolectricTestRunner.class)
public class EcgRecordsTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.setMemberNo("m1");
    }

    /**
     * A recording of the given length at a steady heart rate (R peaks of 300 over a 512 baseline,
     * a T wave after each), packed 5 bytes to 4 samples, saved as the recorders' services save theirs.
     */
    public static EcgBean record(String leads, String times, String takeTime, int seconds, int bpm) throws Exception {
        // Samples run at 128 per second, so 60 seconds gives 7680 samples. A beat comes every
        // 60*128/bpm samples, which is 102.4 at 75 bpm.
        int[] x = new int[seconds * 128];
        double beat = 60.0 * 128 / bpm;
        // Four 10-bit samples fit in five bytes, so 7680 samples take 7680/4*5 = 9600 bytes.
        byte[] b = new byte[x.length / 4 * 5];
        for (int i = 0; i < x.length; i++) {
            // d is the distance in samples from the R peak, placed 50 samples into each beat. The
            // peak adds up to 300, falling 75 per sample, and a smaller wave of up to 60 is
            // centred 30 samples later. The highest value is therefore 512+300 = 812, at d = 0.
            double d = i % beat - 50;
            x[i] = 512 + (int) Math.max(0, 300 - 75 * Math.abs(d)) + (int) Math.max(0, 60 - 5 * Math.abs(d - 30));
            // Bytes 0 to 3 of each group hold the low 8 bits of the four samples. Byte 4 gathers
            // their top two bits, the first sample's at bits 7-6 down to the fourth's at bits 1-0.
            // 812 >> 8 is 3, so the top bits fit.
            b[i / 4 * 5 + i % 4] = (byte) x[i];
            b[i / 4 * 5 + 4] |= (x[i] >> 8) << (6 - 2 * (i % 4));
        }
        CircleData cd = new CircleData();
        // The bytes go into CircleData ten at a time. seconds*160 bytes is always a multiple of
        // ten, so no tail is left out.
        for (int i = 0; i < b.length; i += 10) {
            cd.add(b, i, 10);
        }
        // The file path comes from BleUtils.getFile for the take time, so each record's file is
        // tied to its time.
        File f = BleUtils.getFile(FormatUtils.parse("yyyy-MM-dd HH:mm:ss", takeTime).getTime());
        Files.write(f.toPath(), cd.toByte());
        EcgBean e = new EcgBean();
        e.setUserNo("m1");
        e.setDeviceNo("0001");
        e.setLeads(leads);
        e.setTimes(times);
        e.setFileName(f.getAbsolutePath());
        e.setTakeTime(takeTime);
        e.init();
        e.saveOrUpdate();
        return e;
    }

    static void profile() {
        // A profile with name, sex and birthday lets uploads go through, whereas the upload test
        // whose profile has only a name is refused.
        Servers.health().store.add("profile", "userNo", rec("userNo", "m1", "name", "张三", "sex", "1", "birthday", "19800102"));
    }

    static Activity list(String title) {
        return Robolectric.buildActivity(EcgListAct.class, new Intent().putExtra("title", title)).setup().get();
    }

    static ListView rows(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    static View row(Activity a, int position) {
        return rows(a).getAdapter().getView(position, null, rows(a));
    }

    static EcgBean item(Activity a, int position) {
        return (EcgBean) rows(a).getItemAtPosition(position);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static Activity next(Activity from, Class<? extends Activity> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails unless the last started intent targets screen, then builds that screen from the
        // intent so its extras carry over.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Waits for a dialog with this message and presses its button. */
    public static void answer(String message, int button) {
        // The dialog's message must match exactly, so a different prompt keeps the wait going.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    }

    /** Agrees to the download and gives the report file's text. */
    static String report(Activity a, String message, EcgBean uploaded) throws Exception {
        answer(message, DialogInterface.BUTTON_POSITIVE);
        // The downloaded file is named after the record's server fileId. Waiting for a started
        // activity as well covers the step that opens the file.
        File f = new File(a.getFilesDir(), "ecg.txt_fileId_" + uploaded.getFileId());
        Net.await(() -> f.exists() && shadowOf(a).getNextStartedActivity() != null);
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void resultPageOpensKindOneWithLocalAndUploadedRecordsAndReplaysALocalOne() throws Exception {
        // Two server records of kinds 1 and 3 plus local ones of kinds 1 and 24. The kind-one list
        // opened from the result page should show only the two with leads 1, one local and one
        // uploaded.
        Servers.health().store.add("ecg", "fileId", rec("userNo", "m1", "leads", "1", "takeTime", "2026-11-30 09:00:00"));
        Servers.health().store.add("ecg", "fileId", rec("userNo", "m1", "leads", "3", "takeTime", "2026-11-30 10:00:00"));
        record("1", null, "2026-12-01 08:00:00", 60, 75);
        record("24", "3600", "2026-12-02 08:00:00", 60, 75);
        Activity result = Robolectric.buildActivity(EcgResultAct.class).setup().get();
        result.findViewById(R.id.to_ecg_list).performClick();
        Activity a = next(result, EcgListAct.class);
        Net.await(() -> rows(a).getCount() == 2);
        // The local record is newer, so it is row 0 and the server one follows.
        assertEquals("片段心电报告 2026-12-01 08:00:00", text(row(a, 0), R.id.name) + " " + text(row(a, 0), R.id.time));
        assertEquals("2026-11-30 09:00:00", item(a, 1).getTakeTime());
        rows(a).performItemClick(null, 0, 0);
        Activity d = next(a, LocalEcgDetailAct.class);
        // A 60-second record is shown as 1min.
        assertEquals("采集时长：1min  采集时间：2026-12-01 08:00:00", text(d, R.id.longTime) + " " + text(d, R.id.beginTime));
        // The view's private mBuffer is read by reflection, and the test waits because it is only
        // set once the file has been read.
        Net.await(() -> ReflectionHelpers.getField(d.findViewById(R.id.edl), "mBuffer") != null);
        int[] samples = ReflectionHelpers.getField(d.findViewById(R.id.edl), "mBuffer");
        assertEquals(60 * 128, samples.length);
        // 7680 samples with a top value of 812 show that the local file was unpacked back into the
        // samples record() wrote.
        assertEquals(812, Arrays.stream(samples).max().getAsInt());
    }

    @Test
    public void uploadedRecordShowsAnalysisAndReportComputedFromItsSamples() throws Exception {
        profile();
        File file = record("1", null, "2026-12-01 08:00:00", 60, 75).getFile();
        Activity a = list(EcgListAct.ecg1);
        Net.await(() -> rows(a).getCount() == 1);
        // Uploading gives the server record times 60 and heartRate 75, the recording's length and
        // the rate its samples were built with.
        row(a, 0).findViewById(R.id.update).performClick();
        Net.await(() -> rows(a).getCount() == 1 && item(a, 0).updated() == 1);
        JsonObject e = Servers.health().store.list("ecg").get(0);
        assertEquals("60 75 2026-12-01 08:00:00", e.get("times").getAsString() + " " + e.get("heartRate").getAsString()
                + " " + e.get("takeTime").getAsString());
        // After upload, the local bean and its file are both gone and the row shows the server
        // copy.
        assertTrue(EcgBean.where().find(EcgBean.class).isEmpty());
        assertFalse(file.exists());
        rows(a).performItemClick(null, 0, 0);
        Activity d = next(a, EcgDetailsAct.class);
        assertEquals("60", text(d, R.id.longTime));
        Net.await(() -> text(d, R.id.result).equals("\t\t\t平均心率75次/分，窦性心律"));
        d.findViewById(R.id.send).performClick();
        String report = report(d, "确定要下载该心电图吗?", item(a, 0));
        // At 75 bpm the ideal RR interval is 60000/75 = 800 ms. But peaks fall on whole samples
        // 102 or 103 apart, which is 796.9 or 804.7 ms at 128 per second, reported as 796-804.
        assertTrue(report, report.contains("时长 60 秒\n心搏 75 次\n平均心率 75 次/分\nRR间期 796-804 毫秒"));
    }

    @Test
    public void uploadWithoutACompleteProfileOpensTheProfile() throws Exception {
        // This profile has only a name, so the upload is refused before anything reaches the
        // server and the profile screen opens.
        Servers.health().store.add("profile", "userNo", rec("userNo", "m1", "name", "张三"));
        record("1", null, "2026-12-01 08:00:00", 60, 75);
        Activity a = list(EcgListAct.ecg1);
        Net.await(() -> rows(a).getCount() == 1);
        row(a, 0).findViewById(R.id.update).performClick();
        assertEquals("请完善个人信息之后再上传", Net.toast());
        assertEquals(InfomationAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Servers.health().store.list("ecg").isEmpty());
        assertEquals(1, EcgBean.where().find(EcgBean.class).size());
    }

    @Test
    public void dayLongRecordShortOfTwentyTwoHoursIsOnlyDeletedAndALongOneUploadsAfterConfirm() throws Exception {
        profile();
        // times is in seconds: 3600 is 1h, far short of 22 hours, while 80000 is 22h13m20s, just
        // over 79200.
        File shortFile = record("24", "3600", "2026-12-01 08:00:00", 60, 75).getFile();
        record("24", "80000", "2026-12-02 08:00:00", 60, 130);
        Activity a = list(EcgListAct.ecg24);
        Net.await(() -> rows(a).getCount() == 2);
        // The short record is older and so is row 1. Its update only offers deletion, which
        // removes the row and its file without uploading.
        row(a, 1).findViewById(R.id.update).performClick();
        answer("提示：该数据不到22小时无法分析24小时心率,请删除(1h)", DialogInterface.BUTTON_POSITIVE);
        Net.await(() -> rows(a).getCount() == 1);
        assertFalse(shortFile.exists());
        assertTrue(Servers.health().store.list("ecg").isEmpty());
        // Row 0 is now the long record. Confirming its upload sends times 80000 and heart rate
        // 130, the rate its samples were built with.
        row(a, 0).findViewById(R.id.update).performClick();
        answer("提示：是否上传24小时心电数据(22h13m20s)", DialogInterface.BUTTON_POSITIVE);
        Net.await(() -> rows(a).getCount() == 1 && item(a, 0).updated() == 1);
        JsonObject e = Servers.health().store.list("ecg").get(0);
        assertEquals("80000 130", e.get("times").getAsString() + " " + e.get("heartRate").getAsString());
        rows(a).performItemClick(null, 0, 0);
        String report = report(a, "确定要下载24小时心电采集分析吗?", item(a, 0));
        // At 130 bpm the 24-hour report's conclusion names tachycardia.
        assertTrue(report, report.contains("平均心率 130 次/分") && report.contains("结论 平均心率130次/分，心动过速"));
    }

    @Test
    public void alarmsAreTheRecordsOutsideTheMembersHeartRateLimits() {
        // Limits are 50 to 110 for m1. Of m1's records, 130 and 45 fall outside and 75 inside, and
        // the 140 record belongs to m2, which leaves two alarms.
        Servers.health().store.add("hr", "warringId", rec("memberNo", "m1", "upperLimit", "110", "lowerLimit", "50"));
        Servers.health().store.add("ecg", "fileId", rec("userNo", "m1", "takeTime", "2026-12-01 08:00:00", "heartRate", "130"));
        Servers.health().store.add("ecg", "fileId", rec("userNo", "m1", "takeTime", "2026-12-02 08:00:00", "heartRate", "75"));
        Servers.health().store.add("ecg", "fileId", rec("userNo", "m1", "takeTime", "2026-12-03 08:00:00", "heartRate", "45"));
        Servers.health().store.add("ecg", "fileId", rec("userNo", "m2", "takeTime", "2026-12-04 08:00:00", "heartRate", "140"));
        Activity a = Robolectric.buildActivity(WarmEcgListAct.class, new Intent().putExtra("title", "心电告警")).setup().get();
        Net.await(() -> rows(a).getCount() == 2);
        // Alarms come newest first: the 45 record is row 0 and the 130 one is row 1.
        assertEquals("45 2026-12-03 08:00:00", text(row(a, 0), R.id.heart) + " " + text(row(a, 0), R.id.time));
        assertEquals("130", text(row(a, 1), R.id.heart));
    }
}

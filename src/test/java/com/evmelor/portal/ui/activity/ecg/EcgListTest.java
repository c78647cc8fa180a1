/*
 * Robolectric tests of the ECG report list, the detail, fail and web screens it opens, and the
 * local upload queue, all against the stub cloud whose store the tests fill and query. setUp
 * starts the stubbed network and the SDK but sets no cloud user, because the list screen either
 * takes one cached in AAUserId or looks one up. The helpers reach the ListView inside the
 * pull-to-refresh view, render single rows, tap a row and build the screen it started, run a full
 * measurement from the list's measure button through EcgActivity back to the list's reload, and
 * simulate pulls from either end. One test swaps the SDK's API URL and restores it in a finally
 * block.
 */
package com.evmelor.portal.ui.activity.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AAUserId;
import com.bean.EcgBeanT;
import com.evmelor.ecg.sdk.util.EcgSdk;
import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.app.Cache;
import com.evmelor.portal.ui.activity.StartTest;
import com.example.myapplicationmode.bean.SelectEcgInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import ble.DevManager;
import stubs.devices.EcgRecorder;
import stubs.server.Servers;
import testing.Net;

/** The ECG cloud's report list of the portal user, its pages, and the report screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class EcgListTest {

    @Before
    public void setUp() {
        Net.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EcgSdk.getInstance().init(RuntimeEnvironment.getApplication());
    }

    static ListView rows(Activity list) {
        // The pull-to-refresh view holds the id android.R.id.list; the ListView the rows live in
        // is its first child.
        return (ListView) ((ViewGroup) list.findViewById(android.R.id.list)).getChildAt(0);
    }

    static String row(Activity list, int position, int id) {
        ListView lv = rows(list);
        // A null convertView makes the adapter build a fresh row view, so rows off the screen can
        // be read as well.
        return text(lv.getAdapter().getView(position, null, lv), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the row and gives the screen it opened. */
    static <T extends Activity> T open(Activity list, int position, Class<T> screen) {
        rows(list).performItemClick(null, position, position);
        // The intent the list started is used to build the target screen, which then goes through
        // its full setup.
        return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The measure button with this recorder paired: a measurement, its upload, and the list's reload. */
    static void measure(EcgListAct list, String name, String mac, int bpm) throws Exception {
        // The stub recorder is created only for what its constructor sets up; no reference to it
        // is kept.
        new EcgRecorder(name, mac, bpm);
        Cache.create().put(DevManager.ECG, name);
        DevManager.setEcgMac(mac);
        list.findViewById(R.id.clm).performClick();
        ShadowActivity.IntentForResult clm = shadowOf(list).getNextStartedActivityForResult();
        // The request code is checked because the list's reload is later triggered by a result
        // delivered for this request.
        assertEquals(110, clm.requestCode);
        ActivityController<EcgActivity> c = Robolectric.buildActivity(EcgActivity.class, clm.intent).setup();
        EcgActivityTest.run(90, () -> EcgActivityTest.text(c.get(), R.id.status).equals(c.get().getString(R.string.ecg_saved)));
        // The measuring screen is destroyed before the upload, as it would be once it returns to
        // the list.
        c.pause().stop().destroy();
        Net.upload();
        EcgActivityTest.run(20, () -> EcgBeanT.findAll(EcgBeanT.class).isEmpty());
        // The count is read before the result arrives, so the wait below needs exactly one new row
        // from the reload.
        int before = rows(list).getAdapter().getCount();
        shadowOf(list).receiveResult(clm.intent, Activity.RESULT_OK, null);
        Net.await(() -> rows(list).getAdapter().getCount() == before + 1);
    }

    /** The first number of the text is within 2 of expected. */
    static void near(int expected, String text) {
        // Everything before the first run of digits and everything after it is dropped, e.g. "HR
        // 110 bpm" gives 110; a text without digits makes parseInt throw.
        int v = Integer.parseInt(text.replaceAll("^\\D*(\\d+).*$", "$1"));
        assertTrue(text, Math.abs(v - expected) <= 2);
    }

    @Test
    public void twoMeasuredRecordsAreListedNewestFirstEachOpeningItsOwnReport() throws Exception {
        // Portal user p1 has no cached cloud user, so the list has to obtain one.
        Configs.setUserNo("p1");
        EcgListAct list = Robolectric.buildActivity(EcgListAct.class).setup().get();
        // No cached cloud user: OAuth and XHJD001103001 give one, which is kept for the portal user.
        Net.await(() -> !AAUserId.findAll(AAUserId.class).isEmpty());
        // The cloud keys its user by openid p1; the id it issued must be the one cached locally
        // and the one the SDK now uses.
        String uid = Servers.ecg().store.find("ecgUser", "openid", "p1").get(0).get("userId").getAsString();
        assertEquals(uid, AAUserId.findAll(AAUserId.class).get(0).uid);
        assertEquals(uid, EcgSdk.getInstance().userId);
        assertEquals(0, rows(list).getAdapter().getCount());

        measure(list, "T40031", "00:11:22:33:44:31", 72);
        // The second measurement is newer, so with newest first it is row 0, and the 72 bpm one is
        // row 1.
        measure(list, "T40032", "00:11:22:33:44:32", 110);
        assertEquals(2, Servers.ecg().store.find("ecg", "userId", uid).size());
        near(110, row(list, 0, R.id.hr));
        assertEquals("心动过速", row(list, 0, R.id.result));
        near(72, row(list, 1, R.id.hr));
        assertEquals("心率正常", row(list, 1, R.id.result));

        // Expected rates in list order: newest (110) first, then 72.
        int[] bpm = {110, 72};
        for (int i = 0; i < 2; i++) {
            EcgDetailAct detail = open(list, i, EcgDetailAct.class);
            View v = detail.getWindow().getDecorView();
            Net.await(() -> !text(v, R.id.hr).isEmpty());
            // The detail's take time and result must match what the same list row shows.
            assertEquals("测量时间：" + row(list, i, R.id.time), text(v, R.id.takeTime));
            assertEquals("测量时长：60 秒", text(v, R.id.length));
            near(bpm[i], text(v, R.id.hr));
            near(bpm[i], text(v, R.id.range));
            // A minute of beats.
            near(bpm[i], text(v, R.id.beats));
            assertEquals("分析结果：" + row(list, i, R.id.result), text(v, R.id.result));
            // Its report page opens in the web screen.
            detail.findViewById(R.id.report_link).performClick();
            EcgWebAct web = Robolectric.buildActivity(EcgWebAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
            // The web screen must load the report page for some report number.
            assertTrue(StartTest.web(web.findViewById(R.id.container)).getUrl().matches("https://[^/]+/mini/report\\?reportNo=.+"));
        }
    }

    /** A drag on the pull-to-refresh list: down from the top refreshes, up at the end loads more. */
    static void drag(Activity list, boolean down) {
        ListView lv = rows(list);
        // Selecting the first or last row and then waiting until no further scroll is possible in
        // the pull's direction puts the list at that end.
        lv.setSelection(down ? 0 : lv.getCount() - 1);
        Net.await(() -> !lv.canScrollVertically(down ? -1 : 1));
        long t = SystemClock.uptimeMillis();
        View pull = list.findViewById(android.R.id.list);
        // A press and a release 300 px apart with no move events between: from y 100 to 400 pulls
        // down, from 400 to 100 pushes up.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, down ? 100 : 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, down ? 400 : 100, 0));
    }

    @Test
    public void aCachedUserPagesAndRefreshesAndARecordTheCloudCouldNotAnalyseOpensTheFailScreen() throws Exception {
        AAUserId cached = new AAUserId();
        cached.id_ = "p2";
        cached.uid = "c9";
        cached.save();
        Configs.setUserNo("p2");
        // A minute of lead-off seconds, as SaveEcgTask writes them.
        File f = File.createTempFile("leadoff", ".ecg");
        // 10 bytes then 60 blocks of 506 (30370 bytes); in each block the byte at offset 3 is set
        // to 1, and from offset 6 to the block's end 250 byte pairs are each set to ff, 7f.
        byte[] b = new byte[10 + 60 * 506];
        for (int i = 0; i < 60; i++) {
            b[10 + i * 506 + 3] = 1;
            for (int j = 16 + i * 506; j < 10 + (i + 1) * 506; j += 2) {
                b[j] = (byte) 0xff;
                b[j + 1] = 0x7f;
            }
        }
        Files.write(f.toPath(), b);
        // All reports below share this one stored file.
        String fileId = Servers.ecg().store.add("ecgFile", "id", Net.rec("path", f.getPath())).get("id").getAsString();
        long t0 = 1_790_000_000_000L;
        // Twelve reports for cloud user c9, taken one minute apart after t0.
        for (int i = 1; i <= 12; i++) {
            Servers.ecg().store.add("ecg", "reportNo", Net.rec("userId", "c9", "fileId", fileId, "takeTime", String.valueOf(t0 + i * 60_000)));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        EcgListAct list = Robolectric.buildActivity(EcgListAct.class).setup().get();
        PullToRefreshListView pull = list.findViewById(android.R.id.list);
        // The first page holds 10 of the 12 reports.
        Net.await(() -> rows(list).getAdapter().getCount() == 10);
        // The cached cloud user is taken as it is: no lookup.
        assertEquals("c9", EcgSdk.getInstance().userId);
        // An empty cloud user table shows that no lookup was made.
        assertTrue(Servers.ecg().store.list("ecgUser").isEmpty());
        // Row 0 is the newest report, t0 plus 12 minutes.
        assertEquals(format.format(new Date(t0 + 12 * 60_000)), row(list, 0, R.id.time));
        // The second page is the last: only a refresh is offered then.
        drag(list, false);
        Net.await(() -> rows(list).getAdapter().getCount() == 12);
        // The last row is the oldest report, t0 plus one minute.
        assertEquals(format.format(new Date(t0 + 60_000)), row(list, 11, R.id.time));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        // A refresh starts again at the first page, with a report added meanwhile.
        Servers.ecg().store.add("ecg", "reportNo", Net.rec("userId", "c9", "fileId", fileId, "takeTime", String.valueOf(t0 + 13 * 60_000)));
        drag(list, true);
        Net.await(() -> row(list, 0, R.id.time).equals(format.format(new Date(t0 + 13 * 60_000))));
        // After the refresh only the first page of 10 rows is shown again, and loading more is
        // offered again.
        assertEquals(10, rows(list).getAdapter().getCount());
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        // The newest row's report refers to the file written above, and tapping it opens the fail
        // screen instead of the detail screen.
        EcgDetailFailAct fail = open(list, 0, EcgDetailFailAct.class);
        View v = fail.getWindow().getDecorView();
        assertEquals(fail.getString(R.string.ecg_fail_title), text(v, R.id.title));
        assertEquals("分析结果：有效心电不足10秒，无法分析", text(v, R.id.result));
        // The fail screen hides the values block.
        assertEquals(View.GONE, v.findViewById(R.id.values).getVisibility());
    }

    @Test
    public void aRecordWithoutAFileIsDeletedFromTheQueue() {
        EcgBeanT record = new EcgBeanT();
        record.setTakeTime("2026-12-17 08:00:00");
        record.save();
        // delete returns the count of rows removed, here 1.
        assertEquals(1, record.delete());
        assertTrue(EcgBeanT.findAll(EcgBeanT.class).isEmpty());
    }

    @Test
    public void whatTheCloudCannotAnswerEndsInEachScreensFailureAndLeavesItUsable() throws Exception {
        EcgSdk sdk = EcgSdk.getInstance();
        // The SDK's API URL is kept so the finally block can restore it for the later checks and
        // tests.
        String api = sdk.url;
        try {
            // The user id lookup fails after the token: nothing listens at the API's address.
            Configs.setUserNo("p3");
            // Port 1 on the API's host, so the user id request cannot be answered.
            sdk.url = "https://api.ecg-service.example:1/mini/api/";
            ActivityController<EcgListAct> c = Robolectric.buildActivity(EcgListAct.class).setup();
            // The wait ends when getGup() reports it is no longer running, i.e. the failed lookup
            // has finished.
            Net.await(() -> !c.get().getGup().getRunning());
            assertTrue(AAUserId.findAll(AAUserId.class).isEmpty());
            drag(c.get(), true);
            // With no cloud user, a pull from the top must not leave the list refreshing.
            assertFalse(((PullToRefreshListView) c.get().findViewById(android.R.id.list)).isRefreshing());
            c.pause().stop().destroy();

            // A cached user's list is answered with an error text, not JSON.
            AAUserId cached = new AAUserId();
            cached.id_ = "p4";
            cached.uid = "c4";
            cached.save();
            Configs.setUserNo("p4");
            // The report path used as the API base, so the list request is answered with text that
            // is not JSON.
            sdk.url = "https://api.ecg-service.example/mini/report";
            EcgListAct list = Robolectric.buildActivity(EcgListAct.class).setup().get();
            drag(list, true);
            Net.await(() -> !((PullToRefreshListView) list.findViewById(android.R.id.list)).isRefreshing());
            // The failed reply must end the refresh and leave the list empty.
            assertEquals(0, rows(list).getAdapter().getCount());
        } finally {
            sdk.url = api;
        }

        // A report the cloud does not know: its reply has no body.
        SelectEcgInfo.SelectEcg ecg = new SelectEcgInfo.SelectEcg();
        ecg.reportNo = "r0";
        ecg.takeTime = "2026-12-17 10:00:00";
        // The detail screen receives the report under the "TAG" extra, as the list would pass it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EcgDetailAct.class).putExtra("TAG", ecg);
        EcgDetailAct detail = Robolectric.buildActivity(EcgDetailAct.class, i).setup().get();
        // The missing reply body ends in the detail-failure toast.
        assertEquals(detail.getString(R.string.ecg_detail_fail), Net.toast());
    }
}

/*
 * Tests for the doctor chat, record photo sets, heart-rate and step charts, and video screens,
 * seeded through the shared stub health store. List rows are checked by building them from the
 * adapter with getView. Chart values are read from private bar-chart fields by reflection. Photo
 * flows replay camera, gallery and label results through receiveResult, because each activity here
 * is built on its own and results are not routed between them. The photo-set tests check the
 * "data" and "dataFile" tables on the server after each add or delete.
 */
package com.user.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubs.server.Servers;
import stubs.server.Store;
import testing.Net;

/** The service screens: questions to the doctor, record photo sets, trends and videos. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    /**
     * Set in setUp after Net.start(), so every test seeds and checks the same store the screens
     * talk to.
     */
    Store store;

    @Before
    public void setUp() {
        Net.start();
        store = Servers.health().store;
        Configs.setMemberNo("m1");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(AbsListView list, int position) {
        // Passing no recycled view builds a fresh row for every call.
        return list.getAdapter().getView(position, null, list);
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static void yes() {
        // The confirm dialog may appear only after a server call, so wait for it before pressing
        // the positive button.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void doctorChatShowsRepliesAndSendsAQuestion() {
        // Only m1's message may be listed, so the count must stay at one.
        store.add("message", "id", rec("userNo", "m1", "content", "头晕", "createTime", "2020-01-01 08:00:00.0",
                "replyContent", "多休息", "replyTime", "2020-01-01 09:00:00.0"));
        store.add("message", "id", rec("userNo", "m2", "content", "别人的", "createTime", "2020-01-02 08:00:00.0"));
        MyDoctorAct a = open(MyDoctorAct.class, new Intent());
        AbsListView list = a.findViewById(android.R.id.list);
        Net.await(() -> list.getAdapter().getCount() == 1);
        // The stored time ends in ".0", and the row shows it without that fraction.
        assertEquals("2020-01-01 08:00:00", text(row(list, 0), R.id.tvTime));
        // The reply and its bracketed time are joined by a newline.
        assertEquals("多休息\n[2020-01-01 09:00:00]", text(row(list, 0), R.id.tvThat));

        ((TextView) a.findViewById(R.id.etContent)).setText("血压高怎么办");
        a.findViewById(R.id.tvSubmit).performClick();
        Net.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("血压高怎么办", text(row(list, 1), R.id.tvThis));
        // The new question has no reply yet, so its reply block is hidden, and the input box is
        // cleared after sending.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.layoutThat).getVisibility());
        assertEquals("", text(a.getWindow().getDecorView(), R.id.etContent));
    }

    @Test
    public void anEmptyQuestionIsNotSent() {
        MyDoctorAct a = open(MyDoctorAct.class, new Intent());
        ((TextView) a.findViewById(R.id.etContent)).setText("  ");
        a.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请输入内容", Net.toast());
        assertTrue(store.list("message").isEmpty());
    }

    @Test
    public void photoSetListOpensDeletesAndAdds() {
        // Two sets of different types. Only type "1" belongs under AddDataAct.T, so the list shows
        // one row, and only d1 has a file.
        store.add("data", "id", rec("id", "d1", "userNo", "m1", "type", "1", "mark", "初诊", "uploadListDateTime", "2020-01-02 10:00:00"));
        store.add("data", "id", rec("id", "d2", "userNo", "m1", "type", "2", "uploadListDateTime", "2020-01-03 10:00:00"));
        store.add("dataFile", "fileId", rec("id", "d1", "filePath", "x"));
        AddDataAct a = open(AddDataAct.class, new Intent().putExtra("title", AddDataAct.T));
        AbsListView list = a.findViewById(android.R.id.list);
        Net.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("初诊", text(row(list, 0), R.id.mark));
        assertEquals("病历页照片", text(row(list, 0), R.id.check_name));

        // Tapping a set opens it for editing with the set and flag = true.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals("d1", ((com.bean.DataBean) edit.getSerializableExtra("data")).id);
        assertTrue(edit.getBooleanExtra("flag", false));

        // A long press, once confirmed, deletes d1 and its files. d2 stays, so the data table
        // keeps one row.
        a.onItemLongClick(list, null, 0, 0);
        yes();
        Net.await(() -> list.getAdapter().getCount() == 0);
        assertTrue(store.find("dataFile", "id", "d1").isEmpty());
        assertEquals(1, store.list("data").size());

        shadowOf(a).clickMenuItem(R.id.action_add);
        assertEquals(EditDataAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static File png(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 30 × 20 image. BigImageAct's bitmap width of 30 later proves this file is the one
            // shown.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    void pick(EditDataAct e, int button) {
        ((AbsListView) e.findViewById(android.R.id.list)).performItemClick(null, e.adapter.getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void newPhotoSetTakesALabelThenPhotosFromCameraAndGallery() throws Exception {
        // With the camera permission already granted, taking a photo goes straight to the camera
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditDataAct e = open(EditDataAct.class, new Intent().putExtra("flag", true));
        pick(e, R.id.btn_take_photo);
        // Photos are refused until the set has a label.
        assertEquals("请先添加标签", Net.toast());

        e.findViewById(R.id.mark).performClick();
        // The label editor is opened for a result. Saving creates the set on the server, and its
        // id becomes the editor's id.
        Intent toMark = shadowOf(e).getNextStartedActivityForResult().intent;
        EditMarkAct m = open(EditMarkAct.class, toMark);
        ((TextView) m.findViewById(R.id.value)).setText("复查");
        m.findViewById(R.id.save).performClick();
        Net.await(m::isFinishing);
        // The label editor's result is handed back by hand, as the activities are not linked.
        shadowOf(e).receiveResult(toMark, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        assertEquals("复查", ((TextView) e.findViewById(R.id.mark)).getText().toString());
        String id = store.find("data", "mark", "复查").get(0).get("id").getAsString();
        assertEquals(id, e.getId());

        pick(e, R.id.btn_take_photo);
        Intent camera = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app reads the photo from the file it named in EXTRA_OUTPUT, so the PNG is written
        // there before RESULT_OK returns with no data.
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
        // The grid holds the photos plus the add tile: one photo gives 2 cells, and two photos
        // give 3.
        Net.await(() -> e.adapter.getCount() == 2);
        pick(e, R.id.btn_pick_photo);
        Intent gallery = shadowOf(e).getNextStartedActivityForResult().intent;
        File picked = png(File.createTempFile("pick", ".png"));
        // The gallery result carries the picked file as its data URI.
        shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Net.await(() -> e.adapter.getCount() == 3);
        assertEquals(2, store.find("dataFile", "id", id).size());

        ((AbsListView) e.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Tapping the first photo opens it full size.
        BigImageAct big = open(BigImageAct.class, shadowOf(e).getNextStartedActivity());
        ImageView image = big.findViewById(R.id.image);
        Net.await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);

        // A confirmed long press on the first photo removes it from the grid and from the server.
        e.onItemLongClick(null, null, 0, 0);
        yes();
        Net.await(() -> e.adapter.getCount() == 2);
        assertEquals(1, store.find("dataFile", "id", id).size());
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void heartRateShowsTheLatestRateAndHourlyAverages() throws Exception {
        // The 23:00 reading falls on the earlier day. Only the latest day is charted by hour:
        // 08:00 averages (70 + 80) / 2 = 75, and 09:00 is 66, the latest rate.
        store.add("heartRate", "id", rec("userNo", "m1", "takeTime", "2020-01-01 23:00:00", "heartRate", "90"));
        store.add("heartRate", "id", rec("userNo", "m1", "takeTime", "2020-01-02 08:10:00", "heartRate", "70"));
        store.add("heartRate", "id", rec("userNo", "m1", "takeTime", "2020-01-02 08:40:00", "heartRate", "80"));
        store.add("heartRate", "id", rec("userNo", "m1", "takeTime", "2020-01-02 09:05:00", "heartRate", "66"));
        HeartRateAct a = open(HeartRateAct.class, new Intent());
        Net.await(() -> "66".equals(a.txtNum.getText().toString()));
        assertEquals("[08:00, 09:00]", java.util.Arrays.toString((String[]) field(a.barChart, "xWeeks")));
        assertEquals("[75, 66]", java.util.Arrays.toString((int[]) field(a.barChart, "aniProgress")));
    }

    @Test
    public void stepsShowTheLatestDayAndDailyTotals() throws Exception {
        for (int d = 1; d <= 8; d++) {
            // Eight days of 1000 steps each. With the extra 2500 below, the 8th totals 3500.
            store.add("step", "id", rec("userNo", "m1", "take_time", "2020-01-0" + d + " 12:00:00", "step_count", "1000"));
        }
        store.add("step", "id", rec("userNo", "m1", "take_time", "2020-01-08 18:00:00", "step_count", "2500"));
        StepCounterAct a = open(StepCounterAct.class, new Intent());
        Net.await(() -> "3500".equals(a.txtNum.getText().toString()));
        String[] days = (String[]) field(a.barChart, "xWeeks");
        // Only the last seven days, 01-02 to 01-08, are charted, and the last bar is 3500.
        assertEquals(7, days.length);
        assertEquals("01-02", days[0]);
        assertEquals(3500, ((int[]) field(a.barChart, "aniProgress"))[6]);
    }

    @Test
    public void videoTapOpensItsAddressInABrowser() {
        store.add("video", "id", rec("title", "高血压饮食", "graphicurl", "", "videocurl", "video.example/1.mp4"));
        MoreVideoAct a = open(MoreVideoAct.class, new Intent());
        Net.await(() -> a.mGridView.getAdapter().getCount() == 1);
        assertEquals("高血压饮食", text(row(a.mGridView, 0), R.id.first));
        a.mGridView.performItemClick(null, 0, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://video.example/1.mp4", view.getDataString());
    }

    @Test
    public void aDayAbove10000StepsRaisesTheScale() throws Exception {
        store.add("step", "id", rec("userNo", "m1", "take_time", "2020-01-08 12:00:00", "step_count", "12000"));
        StepCounterAct a = open(StepCounterAct.class, new Intent());
        Net.await(() -> "12000".equals(a.txtNum.getText().toString()));
        // With a day of 12000, the axis labels run from 20000 down in steps of 5000.
        assertEquals("[20000, 15000, 10000, 5000, 0]", java.util.Arrays.toString((String[]) field(a.barChart, "ySteps")));
    }
}

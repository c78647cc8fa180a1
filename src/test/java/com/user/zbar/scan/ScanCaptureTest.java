/*
 * Binds devices by QR code: the bound-device list opens the scanner, a synthetic camera frame
 * carries the code, and the result decides between a bind toast and an error dialog. setUp logs in
 * as u1 with member m1, saves m1's name locally for the list row, seeds device SN113 on the stub
 * server and grants the camera permission. scanner() raises the preview surface by hand, and
 * show() paints a code into the frame that the camera's preview callback receives.
 */
package com.user.zbar.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.UserInfo;
import com.evmelor.user.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.user.Configs;
import com.user.activity.info.device.DeviceBindListAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubs.server.Servers;
import testing.Net;

/** Binding a device by scanning its QR code from the list of bound devices. */
@RunWith(RobolectricTestRunner.class)
public class ScanCaptureTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.login("u1");
        Configs.setMemberNo("m1");
        UserInfo m = new UserInfo();
        m.setUserNo("m1");
        m.setName("张三");
        // The list row shows the bound user's name, taken from this saved record.
        m.save();
        Servers.health().store.add("device", "deviceNo", rec("deviceSerial", "SN113", "deviceType", "HM113A",
                "deviceDesc", "血压计", "deviceNo", "d1", "deviceIndex", "0"));
        // Granted up front, so the scanner opens the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the scanner from the list and brings its preview surface up. */
    static ScanCaptureAct scanner(DeviceBindListAct list) {
        list.findViewById(R.id.qr_code).performClick();
        ScanCaptureAct s = Robolectric.buildActivity(ScanCaptureAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        SurfaceView v = s.findViewById(R.id.capture_preview);
        // Robolectric creates no real surface, so the callbacks are fired by hand to let the
        // scanner reach its previewing state, where show() uses its camera.
        for (SurfaceHolder.Callback c : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(v.getHolder());
        }
        return s;
    }

    /** The camera's next preview frame (NV21) shows this code. */
    static void show(ScanCaptureAct s, String code) throws Exception {
        Camera.Size size = s.camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        // An NV21 frame is a width × height luminance plane followed by half as many chroma bytes.
        // Filling with 255 makes the luminance white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Dark modules go into the luminance plane, offset 100 pixels right and down.
                    // The preview must be at least 340 × 340 for the code to fit.
                    frame[(y + 100) * size.width + x + 100] = 0;
                }
            }
        }
        shadowOf(s.camera).invokePreviewCallback(frame);
    }

    @Test
    public void aDeviceBoundByScanningItsCodeShowsInTheList() throws Exception {
        ActivityController<DeviceBindListAct> c = Robolectric.buildActivity(DeviceBindListAct.class).setup();
        DeviceBindListAct list = c.get();
        ListView rows = list.findViewById(android.R.id.list);
        ScanCaptureAct s = scanner(list);
        // A serial line followed by a second line, the form the scanner accepts for binding.
        show(s, "SN113\nB1");
        Net.await(s::isFinishing);
        assertEquals("已绑定血压计", Net.toast());
        // The scanner starts the list again. Handing that intent to the existing list makes it
        // reload and show the new binding.
        c.newIntent(shadowOf(s).getNextStartedActivity());
        Net.await(() -> rows.getAdapter().getCount() == 1);
        TextView user = rows.getAdapter().getView(0, null, rows).findViewById(R.id.deviceBindUser);
        assertEquals("绑定用户：张三", user.getText().toString());
    }

    @Test
    public void aCodeThatBindsNothingIsShownAndScanningGoesOn() throws Exception {
        ScanCaptureAct s = scanner(Robolectric.buildActivity(DeviceBindListAct.class).setup().get());
        show(s, "http://example.org");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Text that is not a device code is rejected with a dialog quoting it. Confirming returns
        // to scanning.
        assertEquals("该二维码无效!\nhttp://example.org", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        show(s, "SN999\nB1");
        // An unknown serial produces a new dialog, so wait until it replaces the first one.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        assertEquals("设备不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither error closes the scanner.
        assertFalse(s.isFinishing());
    }

    @Test
    public void aCodeEndingInItsNewlineBindsItsSerial() throws Exception {
        ScanCaptureAct s = scanner(Robolectric.buildActivity(DeviceBindListAct.class).setup().get());
        // Nothing after the newline is still enough to bind SN113.
        show(s, "SN113\n");
        Net.await(s::isFinishing);
        assertEquals("已绑定血压计", Net.toast());
    }
}

/*
 * Shows the camera preview on a SurfaceView and asks the camera for one preview frame at a time,
 * reading each frame's luminance with the ZXing QR reader. The camera is opened in onResume and
 * released in onPause, and the preview starts only once the surface exists. A decoded text is kept
 * in qrContent, which getQrContent returns, and then the presenter is started. No further frame is
 * requested after that unless errorQR's dialog button asks for one; updateView opens the
 * bound-device list and closes this screen.
 */
package com.user.zbar.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bean.ScanResult;
import com.evmelor.user.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;
import com.telbelix.BaseP;
import com.telbelix.info.ScanResultP;
import com.user.activity.info.device.DeviceBindListAct;

import java.io.IOException;

import google.zxing.client.android.view.PromptDialog;

/**
 * QR scanner: shows the camera's preview and decodes its frames, one at a time, until one holds a
 * QR code. A device's code ("serial\nbindNo") binds it to the member through ScanResultP; the list
 * of bound devices then shows it.
 */
@ContentView(R.layout.act_scan_capture)
public class ScanCaptureAct extends BaseAct implements SurfaceHolder.Callback, Camera.PreviewCallback, ScanResultP.ScanResultV {

    @ViewInject(R.id.capture_preview)
    SurfaceView preview;
    /**
     * Null while paused or when no camera could be opened; surfaceCreated and the error dialog's
     * button check it before use.
     */
    Camera camera;
    String qrContent;
    BaseP<ScanResultP.ScanResultV> scanResultP;

    @Override
    protected void init() {
        setTitle(R.string.scan_title);
        // init receives this activity as the ScanResultV, whose getQrContent, updateView and
        // errorQR this class implements.
        scanResultP = new ScanResultP().init(this);
        // Registering here lets surfaceCreated start the preview once the surface exists, since
        // setPreviewDisplay needs a created surface.
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws a RuntimeException when the camera is in use or unavailable; that
        // case joins the null check below.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            XApp.showToast(R.string.scan_no_camera);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The field is cleared after release so that surfaceCreated and the dialog button never
        // touch a released camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            XApp.showToast(R.string.scan_no_camera);
            return;
        }
        camera.startPreview();
        // A one-shot callback delivers a single frame, and each failed decode asks for the next,
        // so frames are decoded one after another rather than queued.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Decodes the luminance of one NV21 frame; without a code the next frame is asked for. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read per frame for the preview's width and height; at 640x480, for example, the reader
        // uses the first 307200 bytes, which in NV21 are the luminance plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop is the whole frame (left 0, top 0, full width and height), with no
            // mirroring; HybridBinarizer turns luminance into black and white before the QR reader
            // searches it.
            qrContent = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // No callback is asked for on success, so scanning stops while the presenter works.
            scanResultP.start();
        } catch (ReaderException e) {
            // ReaderException covers both a frame with no code and a code that fails to read;
            // either way the next frame is requested.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public String getQrContent() {
        return qrContent;
    }

    @Override
    public void updateView(ScanResult scanResult) {
        XApp.showToast(getString(R.string.scan_bound, scanResult.deviceDesc));
        // CLEAR_TOP with SINGLE_TOP reuses a DeviceBindListAct already on the back stack and
        // removes the screens above it, instead of stacking a new copy.
        startActivity(new Intent(this, DeviceBindListAct.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /** Shows why the code binds nothing; scanning goes on once the dialog is closed. */
    @Override
    public void errorQR(String error) {
        new PromptDialog.Builder(this).setTitle(R.string.text_tip).setMessage(error)
                .setButton1(R.string.scan_again, (dialog, which) -> {
                    dialog.dismiss();
                    // Inside the lambda, this is the activity, which is the PreviewCallback;
                    // onPause may have released the camera meanwhile.
                    if (camera != null) {
                        camera.setOneShotPreviewCallback(this);
                    }
                }).show();
    }
}

/*
 * Each screen owns one receiver, registered with UiHandler from onCreate until onDestroy. The
 * receiver calls handle(), then every presenter added by register(), iterating over a copy so a
 * presenter can be removed while messages are delivered. The screen also keeps one lazily made
 * progress dialog, and a camera request whose grant, whether already held or given in the result,
 * ends in requestCameraOk().
 */
package com.ralvoro;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.evmelor.portal.util.net.XBaseP;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen: shows the @ContentView layout with its views and clicks injected, takes the
 * "title" extra as its title, then calls init(). UiHandler messages reach handle() and every
 * presenter registered on this screen while it lives.
 */
public abstract class BaseAct extends FragmentActivity {

    public static final int REQUEST_CAMERA = 0x1235;

    protected String mTitle;

    private final List<UiHandler.XCallback> callbacks = new ArrayList<>();

    private final UiHandler.XCallback receiver = msg -> {
        handle(msg);
        for (UiHandler.XCallback c : callbacks.toArray(new UiHandler.XCallback[0])) {
            c.handle(msg);
        }
    };

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The receiver is registered before init(), so a message that init() queues reaches this
        // screen when the main looper runs it.
        UiHandler.register(receiver);
        mTitle = getIntent().getStringExtra("title");
        if (mTitle != null) {
            setTitle(mTitle);
        }
        init();
    }

    @Override
    protected void onDestroy() {
        UiHandler.unregister(receiver);
        // Dismissing here keeps a showing progress dialog from outliving the screen.
        onDismissDialog();
        super.onDestroy();
    }

    protected void init() {
    }

    protected void handle(Message msg) {
    }

    public void register(UiHandler.XCallback xCallback) {
        // Duplicates are ignored, so a presenter registered twice still gets each message once.
        if (!callbacks.contains(xCallback)) {
            callbacks.add(xCallback);
        }
    }

    /** Stops handing messages to this presenter. */
    public void reMove(XBaseP<?> p) {
        // Removal is by equals, so nothing happens if p was never registered.
        callbacks.remove(p);
    }

    public void showProgressDialog(String text) {
        // One dialog per screen is made on first use and then reused. It is not cancelable, so
        // only onDismissDialog or stopP closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /** Dismisses the progress dialog; true if it was showing. */
    public boolean onDismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        }
        return false;
    }

    public void startP() {
        showProgressDialog("");
    }

    public void stopP() {
        onDismissDialog();
    }

    public void setDisplayBackAsUpEnabled(boolean enabled) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow simply finishes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks for the camera, then calls requestCameraOk() once it is granted. */
    public void requestPermissionsCamera() {
        // A camera permission already held skips the system prompt and calls requestCameraOk() at
        // once.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            requestCameraOk();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    public void requestCameraOk() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is acted on here. A denial, or an empty result from a cancelled
        // prompt, calls nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestCameraOk();
        }
    }
}

/*
 * A titleless dialog with two choices. It closes itself, then passes 0 for the choose-photo item
 * or 1 for the take-photo item to the listener given at construction.
 */
package com.evmelor.portal.util.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.evmelor.portal.R;

/**
 * Asks where a photo comes from: 0 for a picture of the gallery, 1 for the camera.
 */
public class HeadImageDialog extends Dialog {

    public interface OnHeadImageChangeListener {
        void OnHeadImageChange(int which);
    }

    private final OnHeadImageChangeListener listener;

    public HeadImageDialog(Activity activity, OnHeadImageChangeListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_choose_photo);
        findViewById(R.id.choose_photo).setOnClickListener(v -> choose(0));
        findViewById(R.id.take_photo).setOnClickListener(v -> choose(1));
    }

    /**
     * The dialog is dismissed before the listener runs, so whatever the listener opens next finds
     * this dialog already closed.
     */
    private void choose(int which) {
        dismiss();
        listener.OnHeadImageChange(which);
    }
}

package com.user.activity.clm;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.bean.BpBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;

import ble.BleStatus;
import ble.DevManager;

/**
 * Base of the Bluetooth measuring screens: the device number (devId), the status text on the
 * measure button (R.id.status) and a ring (animationView) that turns while the link is busy. A tap
 * on the ring (R.id.measure) reaches the screen's onClick.
 */
public abstract class BleBaseAct extends BaseAct {
    @ViewInject(R.id.animation)
    protected View animationView;
    @ViewInject(R.id.dev_id)
    protected TextView devId;
    @ViewInject(R.id.status)
    protected TextView status;
    /** The reading of the BP screens (no such views on the others): systolic, diastolic, pulse. */
    @ViewInject(R.id.shr)
    protected TextView shr;
    @ViewInject(R.id.dia)
    protected TextView dia;
    @ViewInject(R.id.hr)
    protected TextView hr;

    /** Whether the link is busy: the ring turns. */
    public boolean isAnimation() {
        return animationView.getAnimation() != null;
    }

    /** Shows the link's status on the measure button; the ring turns while the link is busy. */
    public void showStatus(BleStatus s) {
        setStatus(s.getName());
        if (s.isAnimation()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @OnClick(R.id.measure)
    public abstract void onClick(View v);

    public void startAnimation() {
        if (animationView.getAnimation() == null) {
            Animation a = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            a.setDuration(1500);
            a.setRepeatCount(Animation.INFINITE);
            a.setInterpolator(new LinearInterpolator());
            animationView.startAnimation(a);
        }
    }

    public void stopAnimation() {
        animationView.clearAnimation();
    }

    public void setStatus(String text) {
        status.setText(text);
    }

    public String getStatus() {
        return status.getText().toString();
    }

    /** Shows the reading of a BP screen; null clears it. */
    protected void showBp(BpBean bp) {
        shr.setText(bp == null ? null : bp.getShr());
        dia.setText(bp == null ? null : bp.getDia());
        hr.setText(bp == null ? null : bp.getHr());
    }

    /**
     * True when the paired BP meter can be asked to measure; else a toast asks to pair one, or the
     * user is asked to switch Bluetooth on.
     */
    protected boolean bpReady() {
        if (TextUtils.isEmpty(DevManager.getBpMac())) {
            XApp.showToast(R.string.clm_bp_no_dev_please_add);
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else {
            return true;
        }
        return false;
    }
}

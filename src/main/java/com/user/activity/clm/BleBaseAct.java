package com.user.activity.clm;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;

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

    public abstract boolean isAnimation();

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
}

package com.user.activity.clm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import ble.BleStatus;
import ble.DevManager;
import ble.bp.BpService;
import ble.bp.BpStatus;

import com.bean.BpBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Measures blood pressure with the paired meter of the framed kind (types 3 to 5: P1, R5, P5 and
 * the rest) through ble.bp.BpService, which stores and uploads the meter's record; the screen is
 * the service's BpV and shows its status and the quick result.
 */
@ContentView(R.layout.act_bp_clm)
public class BpnAct extends BleBaseAct implements ServiceConnection, BpService.BpV {
    BpService service;

    @Override
    protected void init() {
        super.init();
        devId.setText(DevManager.getBpNumber());
        setStatus(BleStatus.INIT.getName());
        bindService(new Intent(this, BpService.class), this, BIND_AUTO_CREATE);
    }

    @OnClick(R.id.status)
    public void onClick(View v) {
        if (!isAnimation() && service != null && bpReady()) {
            showBp(null);
            service.start();
        }
    }

    /** Comes on the service's threads; shown on the main thread. */
    @Override
    public void initBg(final BpStatus s) {
        runOnUiThread(() -> {
            showStatus(s.shown);
            BpBean bp = service == null ? null : service.getResult();
            if (s == BpStatus.Success && bp != null) {
                showBp(bp);
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((BpService.LocalBinder) binder).getService();
        service.setBpV(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            service.setBpV(null);
        }
        unbindService(this);
        super.onDestroy();
    }
}

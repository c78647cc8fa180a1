package com.user.activity.clm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import ble.BleStatus;
import ble.DevManager;
import ble.service.BpService;

import com.bean.BpBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Measures blood pressure with the paired meter of the older kind (types 1 and 2) through
 * BpService, which stores and uploads the reading; the screen shows the link's status and the result.
 */
@ContentView(R.layout.act_bp_clm)
public class BpOldAct extends BleBaseAct implements ServiceConnection {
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

    @Override
    protected void handle(Message msg) {
        super.handle(msg);
        if (msg.what == R.layout.act_bp && msg.obj instanceof BleStatus) {
            BleStatus s = (BleStatus) msg.obj;
            showStatus(s);
            BpBean bp = service == null ? null : service.getBpResult();
            if (s == BleStatus.ClmOk && bp != null) {
                showBp(bp);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((BpService.LocalBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }
}

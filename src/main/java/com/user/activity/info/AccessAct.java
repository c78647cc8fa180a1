/*
 * Menu screen whose rows each open a different activity, all handled by one click method that
 * picks the target class by view id. On init it checks for Bluetooth Low Energy support and hides
 * the change-equipment row when that support is missing.
 */
package com.user.activity.info;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;

@ContentView(R.layout.act_access)
public class AccessAct extends BaseAct{

    Intent intent;
    @ViewInject(R.id.change_equ)
    LinearLayout change_equ;

    /**
     * Each listed id maps to one target activity; the chosen Intent is stored in the field and
     * started after the switch.
     */
    @OnClick({R.id.setting,R.id.my_remind,R.id.heart_reat,R.id.family_phone,R.id.blood_rate,R.id.change_equ})
    public void onclick(View v){
        switch (v.getId()){
            case R.id.setting:
                intent = new Intent(this,SettingAct.class);
                break;
            case R.id.my_remind:
                intent = new Intent(this,RemindAct.class);
                break;
            case R.id.heart_reat:
                intent = new Intent(this,HeartRateAct.class);
                break;
            case R.id.family_phone:
                intent = new Intent(this,FamilyNumAct.class);
                break;
            case R.id.blood_rate:
                intent = new Intent(this,BloodRateAct.class);
                break;
            case R.id.change_equ:
                intent = new Intent(this,ChangeEquAct.class);
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void handle(Message msg) {

    }
    /**
     * Returns true only when the API level is 18 or higher, the device reports the Bluetooth LE
     * feature and a default Bluetooth adapter exists; otherwise it returns false.
     */
    private boolean isBleAble() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && XApp.getContext().getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
            return (BluetoothAdapter.getDefaultAdapter() != null);
        } else {
            return false;
        }
    }
    @Override
    protected void init() {
        setTitle(this.getResources().getString(R.string.access_title));
        // The row is set explicitly both ways rather than relying on the visibility given in the
        // layout.
        if (isBleAble()) {
            change_equ.setVisibility(View.VISIBLE);
        }else{
            change_equ.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows the settings state of one bound device and opens an editor for each setting. init reads
 * the BindDevicesBean passed as "tag" and keeps its deviceNo and deviceIndex, which the
 * GetDeviceSetP presenter reads through deviceNo() and deviceIndex(). It then starts a load whose
 * DeviceSetBean result initValue stores and summarises. Each tap passes both beans, as "device"
 * and "value", to the reminder or pressure screen, and an R.id.flush message reloads the settings.
 */
package com.user.activity.info.device;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bean.BindDevicesBean;
import com.bean.DeviceSetBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.info.GetDeviceSetP;
import com.user.activity.setting.NetSettingAct;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;

@ContentView(R.layout.act_device_config)
public class DeviceConfigAct extends BaseAct implements GetDeviceSetP.GetDeviceSetV {
    @ViewInject(R.id.wifi)
    TextView wifi;
    @ViewInject(R.id.medic)
    TextView medic;
    @ViewInject(R.id.pressure)
    TextView pressure;
    @ViewInject(R.id.pres_conf)
    TextView pres_conf;
    DeviceSetBean device;
    GetDeviceSetP deviceP;
    String deviceNo;
    String deviceIndex;
    BindDevicesBean devicebean;

    @Override
    protected void init() {
        setTitle(R.string.dev_setting_arg);
        // The caller must supply the bean under "tag", as DeviceBindListAct.ToNext does for HM113
        // types; without the extra, the next line fails.
        devicebean = (BindDevicesBean) getIntent().getSerializableExtra("tag");
        deviceNo = devicebean.deviceNo;
        deviceIndex = devicebean.deviceIndex;
        System.out.println(devicebean);
        // An empty bean stands in until the load finishes, so a tap before then still passes a
        // non-null "value".
        device = new DeviceSetBean();
        deviceP = new GetDeviceSetP();
        deviceP.init(this);
        deviceP.start();
    }


    @OnClick({R.id.medic, R.id.pres_conf, R.id.pressure, R.id.wifi})
    public void ToNext(View v) {
        switch (v.getId()) {
            case R.id.medic:
                Intent in = new Intent(this, MedicRemindAct.class);
                in.putExtra("device", devicebean);
                in.putExtra("value", device);
                startActivity(in);
                break;
            case R.id.pres_conf:
                Intent in1 = new Intent(this, PresureSetAct.class);
                in1.putExtra("device", devicebean);
                in1.putExtra("value", device);
                startActivity(in1);
                break;
            case R.id.pressure:
                Intent in2 = new Intent(this, PresureRemindAct.class);
                in2.putExtra("device", devicebean);
                in2.putExtra("value", device);
                startActivity(in2);
                break;
            case R.id.wifi:
                // A W in the type, as in "HM116W", marks a device that has Wi-Fi settings; other
                // devices only get a toast.
                if (devicebean.deviceType.contains("W")) {
                    Intent intent = new Intent(this, NetSettingAct.class);
                    intent.putExtra("tag",devicebean.deviceSerial);
                    startActivity(intent);
                } else {
                    XApp.showToast(R.string.dev_no_set_wifi);
                }
                break;

        }
    }

    @Override
    public void initValue(DeviceSetBean device) {
        this.device = device;
        // A null or empty flag shows as not set; any other value, including "0", shows as set.
        if ("".equals(device.bpAlarmFlag) || device.bpAlarmFlag == null) {
            pressure.setText(R.string.nosettinged);
        } else {
            pressure.setText(R.string.settinged);
        }
        if ("".equals(device.mediAlarmFlag) || device.mediAlarmFlag == null) {
            medic.setText(R.string.nosettinged);
        } else {
            medic.setText(R.string.settinged);
        }
        if ("".equals(device.bp24Flag) || device.bp24Flag == null) {
            pres_conf.setText(R.string.nosettinged);
        } else {
            pres_conf.setText(R.string.settinged);
        }
        if (devicebean.deviceType.contains("W")) {
            wifi.setText(R.string.settingable);
        } else {
            wifi.setText(R.string.no_use);
        }
    }

    @Override
    public String deviceNo() {
        return deviceNo;
    }

    @Override
    public String deviceIndex() {
        return deviceIndex;
    }

    @Override
    protected void handle(Message message) {
        super.handle(message);
        switch (message.what) {
            // MedicRemindAct posts this message through UiHandler after a successful save;
            // receiving it reloads the settings so the summary is current.
            case R.id.flush:
                deviceP.start();
                break;
        }
    }
}

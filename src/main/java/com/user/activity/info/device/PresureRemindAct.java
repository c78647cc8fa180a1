/*
 * Edits the reminder on/off flag and up to three HH:mm reminder times of a device setting passed
 * in by intent, then saves it. Edits go straight into the DeviceSetBean, which AddDeviceSetP reads
 * through getValue, with deviceNo and deviceIndex taken from the BindDevicesBean. Each time picker
 * writes its field and the bean together, and turning the checkbox off disables all time fields.
 * Save in the menu starts the request, and success posts a flush message through UiHandler.
 */
package com.user.activity.info.device;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bean.BindDevicesBean;
import com.bean.DeviceSetBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.AddDeviceSetP;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;

import java.util.Calendar;
import java.util.Date;

@ContentView(R.layout.act_presure_remind)
public class PresureRemindAct extends BaseAct implements CompoundButton.OnCheckedChangeListener, AddDeviceSetP.AddDeviceSetV {

    /**
     * One calendar per reminder sets each picker's start time: the current time, or the stored
     * HH:mm if one exists; only hour and minute are ever read back.
     */
    Calendar c1 = Calendar.getInstance();
    Calendar c2 = Calendar.getInstance();
    Calendar c3 = Calendar.getInstance();

    @ViewInject(R.id.check) CheckBox check;
    @ViewInject(R.id.text1) TextView text1;
    @ViewInject(R.id.text2) TextView text2;
    @ViewInject(R.id.text3) TextView text3;

    @ViewInject(R.id.first_pre) TextView first_pre;
    @ViewInject(R.id.second_pre) TextView second_pre;
    @ViewInject(R.id.third_pre) TextView third_pre;

    BaseP<AddDeviceSetP.AddDeviceSetV> adddevicep;
    BindDevicesBean bd;
    DeviceSetBean device;

    String deviceIndex, deviceNo;
    String bpAlarmFlag;

    @Override
    protected void init() {
        setTitle(R.string.bp_remind);
        check.setOnCheckedChangeListener(this);
        adddevicep = new AddDeviceSetP().init(this);
        bd = (BindDevicesBean) getIntent().getSerializableExtra("device");
        device = (DeviceSetBean) getIntent().getSerializableExtra("value");
        deviceIndex = bd.deviceIndex;
        deviceNo = bd.deviceNo;
        // The listener is already set, so setChecked can also run onCheckedChanged; either way the
        // fields end up enabled to match the flag.
        if ("1".equals(device.bpAlarmFlag)) {
            check.setChecked(true);
            setEnableT();
        } else {
            check.setChecked(false);
            setEnableF();
        }
        // An empty or null stored time leaves the field blank and its calendar at the current
        // time.
        if (!"".equals(device.bpAlarm1) && device.bpAlarm1 != null) {
            first_pre.setText(device.bpAlarm1);
            Date time = FormatUtils.parse("HH:mm", device.bpAlarm1);
            c1.setTime(time);
        }
        if (!"".equals(device.bpAlarm2) && device.bpAlarm2 != null) {
            second_pre.setText(device.bpAlarm2);
            Date time = FormatUtils.parse("HH:mm", device.bpAlarm2);
            c2.setTime(time);
        }
        if (!"".equals(device.bpAlarm3) && device.bpAlarm3 != null) {
            third_pre.setText(device.bpAlarm3);
            Date time = FormatUtils.parse("HH:mm", device.bpAlarm3);
            c3.setTime(time);
        }
    }

    /**
     * Times are set in order: the second picker opens only once the first field has text, and the
     * third only once the second has.
     */
    @OnClick({ R.id.first_pre, R.id.second_pre, R.id.third_pre })
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.first_pre:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        c1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c1.set(Calendar.MINUTE, minute);
                        first_pre.setText(FormatUtils.formatDate("HH:mm",c1.getTime()));
                        // The bean takes the text just shown, so what is saved matches what is on
                        // screen.
                        device.bpAlarm1 = first_pre.getText().toString();
                    }
                }, c1.get(Calendar.HOUR_OF_DAY), c1.get(Calendar.MINUTE), true).show();
                break;

            case R.id.second_pre:
                // 需先设置第一个提醒时间
                if (!TextUtils.isEmpty(first_pre.getText().toString())) {
                    new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            c2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c2.set(Calendar.MINUTE, minute);
                            second_pre.setText(FormatUtils.formatDate("HH:mm",c2.getTime()));
                            device.bpAlarm2 = second_pre.getText().toString();
                        }
                    }, c2.get(Calendar.HOUR_OF_DAY), c2.get(Calendar.MINUTE), true).show();
                } else
                    XApp.showToast(R.string.bp_remind_input1);
                break;

            case R.id.third_pre:
                // 需先设置第二个提醒时间
                if (!TextUtils.isEmpty(second_pre.getText().toString())) {
                    new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            c3.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c3.set(Calendar.MINUTE, minute);
                            third_pre.setText(FormatUtils.formatDate("HH:mm",c3.getTime()));
                            device.bpAlarm3 = third_pre.getText().toString();
                        }
                    }, c3.get(Calendar.HOUR_OF_DAY), c3.get(Calendar.MINUTE), true).show();
                } else
                    XApp.showToast(R.string.bp_remind_input2);
                break;
        }
    }

    /**
     * Keeps bpAlarmFlag in the bean in step with the box, as "1" or "0", and enables or disables
     * the time fields to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            device.bpAlarmFlag = "1";
            setEnableT();
        } else {
            device.bpAlarmFlag = "0";
            setEnableF();
        }
    }

    public void setEnableF() {
        text1.setEnabled(false);
        text2.setEnabled(false);
        text3.setEnabled(false);
        first_pre.setEnabled(false);
        second_pre.setEnabled(false);
        third_pre.setEnabled(false);
    }

    public void setEnableT() {
        text1.setEnabled(true);
        text2.setEnabled(true);
        text3.setEnabled(true);
        first_pre.setEnabled(true);
        second_pre.setEnabled(true);
        third_pre.setEnabled(true);
    }

    @Override
    public DeviceSetBean getValue() {
        return device;
    }

    @Override
    public String deviceNo() {
        return deviceNo;
    }

    @Override
    public String deviceIndex() {
        return deviceIndex;
    }

    /**
     * Posts a message with the flush id through UiHandler; this screen stays open afterwards.
     */
    @Override
    public void success() {
        UiHandler.create(R.id.flush).send();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            if ("1".equals(device.bpAlarmFlag)) {
                // With reminders on, saving needs at least one of the three times; e.g. only
                // bpAlarm2 set is enough, and all three null or empty shows a toast and sends
                // nothing.
                if (((device.bpAlarm1 == null || "".equals(device.bpAlarm1)) && (device.bpAlarm2 == null || "".equals(device.bpAlarm2)) && (device.bpAlarm3 == null || "".equals(device.bpAlarm3)))) {
                    XApp.showToast(R.string.bp_remind_input1);
                    return true;
                } else {
                    adddevicep.start();
                }
            } else {
                // With reminders off, the setting is saved whatever times are stored.
                adddevicep.start();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

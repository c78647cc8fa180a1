/*
 * Edits the medication reminders of one device: an on/off flag and up to five times of day, all
 * held in the DeviceSetBean passed as "value". Each time field opens a 24-hour TimePickerDialog
 * seeded from its Calendar, and the chosen time is written as HH:mm to both the field and the
 * bean, so the bean always carries the edits. Slots must be filled in order, and the check box
 * sets the flag and enables or disables every field. The save menu item checks the bean and starts
 * AddDeviceSetP, which reads it through getValue, deviceNo and deviceIndex.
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

@ContentView(R.layout.act_medic_remind)
public class MedicRemindAct extends BaseAct implements CompoundButton.OnCheckedChangeListener, AddDeviceSetP.AddDeviceSetV {
    @ViewInject(R.id.check)
    CheckBox check;
    @ViewInject(R.id.first_medic)
    TextView first_medic;
    @ViewInject(R.id.second_medic)
    TextView second_medic;
    @ViewInject(R.id.third_medic)
    TextView third_medic;
    @ViewInject(R.id.forth_medic)
    TextView forth_medic;
    @ViewInject(R.id.five_medic)
    TextView five_medic;
    @ViewInject(R.id.text1)
    TextView text1;
    @ViewInject(R.id.text2)
    TextView text2;
    @ViewInject(R.id.text3)
    TextView text3;
    @ViewInject(R.id.text4)
    TextView text4;
    @ViewInject(R.id.text5)
    TextView text5;
    /**
     * Start times for each slot's picker: the current time unless init copies in a saved alarm.
     * Only hour and minute are ever read from them, so the date part does not matter.
     */
    Calendar c1 = Calendar.getInstance();
    Calendar c2 = Calendar.getInstance();
    Calendar c3 = Calendar.getInstance();
    Calendar c4 = Calendar.getInstance();
    Calendar c5 = Calendar.getInstance();

    /**
     * Settings received as "value"; they are edited in place and returned by getValue for the
     * save.
     */
    DeviceSetBean device;
    String deviceNo;
    String deviceIndex;
    BindDevicesBean bd;
    BaseP<AddDeviceSetP.AddDeviceSetV> adddevicep;

    @Override
    protected void init() {
        setTitle(R.string.medic_remind);
        // The listener is attached before the setChecked calls below, so a state change there also
        // writes the flag. setChecked does not notify when the state is unchanged, which is why
        // setEnableT or setEnableF is also called directly.
        check.setOnCheckedChangeListener(this);
        adddevicep = new AddDeviceSetP().init(this);
        bd = (BindDevicesBean) getIntent().getSerializableExtra("device");
        device = (DeviceSetBean) getIntent().getSerializableExtra("value");
        deviceIndex = bd.deviceIndex;
        deviceNo = bd.deviceNo;
        // Only "1" means on; null, empty or "0" leaves the box cleared and the fields disabled.
        if ("1".equals(device.mediAlarmFlag)) {
            check.setChecked(true);
            setEnableT();
        } else {
            check.setChecked(false);
            setEnableF();
        }
        Date date = null;
        // Each saved time fills its field and also moves its Calendar, so the picker opens on that
        // time; empty slots stay blank and keep the current time.
        if (!"".equals(device.mediAlarm1) && device.mediAlarm1 != null) {
            first_medic.setText(device.mediAlarm1);
            date = FormatUtils.parse("HH:mm", device.mediAlarm1);
            c1.setTime(date);
        }
        if (!"".equals(device.mediAlarm2) && device.mediAlarm2 != null) {
            second_medic.setText(device.mediAlarm2);
            date = FormatUtils.parse("HH:mm", device.mediAlarm2);
            c2.setTime(date);
        }
        if (!"".equals(device.mediAlarm3) && device.mediAlarm3 != null) {
            third_medic.setText(device.mediAlarm3);
            date = FormatUtils.parse("HH:mm", device.mediAlarm3);
            c3.setTime(date);
        }
        if (!"".equals(device.mediAlarm4) && device.mediAlarm4 != null) {
            forth_medic.setText(device.mediAlarm4);
            date = FormatUtils.parse("HH:mm", device.mediAlarm4);
            c4.setTime(date);
        }
        if (!"".equals(device.mediAlarm5) && device.mediAlarm5 != null) {
            five_medic.setText(device.mediAlarm5);
            date = FormatUtils.parse("HH:mm", device.mediAlarm5);
            c5.setTime(date);
        }
    }

    @OnClick({R.id.first_medic, R.id.second_medic, R.id.third_medic, R.id.forth_medic, R.id.five_medic})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.first_medic:
                // The first slot needs no earlier slot. The listener fires only when a time is
                // set, so cancelling leaves both the field and the bean unchanged.
                new TimePickerDialog(MedicRemindAct.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        c1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c1.set(Calendar.MINUTE, minute);
                        // Hour 8 and minute 5 give "08:05"; the same text is then copied into
                        // mediAlarm1 so the save sends what is shown.
                        first_medic.setText(FormatUtils.formatDate("HH:mm", c1.getTime()));
                        device.mediAlarm1 = first_medic.getText().toString();
                    }

                }, c1.get(Calendar.HOUR_OF_DAY), c1.get(Calendar.MINUTE), true).show();
                break;
            case R.id.second_medic:
                // Slot two opens only when slot one's field shows text; otherwise a toast asks for
                // the first time. Slots three to five repeat this check against the slot before
                // them.
                String one = first_medic.getText().toString();
                if (!TextUtils.isEmpty(one)) {
                    new TimePickerDialog(MedicRemindAct.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            c2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c2.set(Calendar.MINUTE, minute);
                            second_medic.setText(FormatUtils.formatDate("HH:mm", c2.getTime()));
                            device.mediAlarm2 = second_medic.getText().toString();
                        }
                    }, c2.get(Calendar.HOUR_OF_DAY), c2.get(Calendar.MINUTE),
                            true).show();
                } else {
                    XApp.showToast(R.string.medic_remind_input1);
                }
                break;
            case R.id.third_medic:
                String sec = second_medic.getText().toString();
                if (!TextUtils.isEmpty(sec)) {
                    new TimePickerDialog(MedicRemindAct.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            c3.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c3.set(Calendar.MINUTE, minute);
                            third_medic.setText(FormatUtils.formatDate("HH:mm", c3.getTime()));
                            device.mediAlarm3 = third_medic.getText().toString();
                        }
                    }, c3.get(Calendar.HOUR_OF_DAY), c3.get(Calendar.MINUTE), true).show();
                } else {
                    // For example, tapping the third slot while the second is blank shows this
                    // toast instead of a picker.
                    XApp.showToast(R.string.medic_remind_input2);
                }
                break;
            case R.id.forth_medic:
                String thr = third_medic.getText().toString();
                if (!TextUtils.isEmpty(thr)) {
                    new TimePickerDialog(MedicRemindAct.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            c4.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c4.set(Calendar.MINUTE, minute);
                            forth_medic.setText(FormatUtils.formatDate("HH:mm", c4.getTime()));
                            device.mediAlarm4 = forth_medic.getText().toString();
                        }
                    }, c4.get(Calendar.HOUR_OF_DAY), c4.get(Calendar.MINUTE), true).show();
                } else {
                    XApp.showToast(R.string.medic_remind_input3);
                }
                break;
            case R.id.five_medic:
                String fot = forth_medic.getText().toString();
                if (!TextUtils.isEmpty(fot)) {
                    new TimePickerDialog(MedicRemindAct.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            c5.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c5.set(Calendar.MINUTE, minute);
                            five_medic.setText(FormatUtils.formatDate("HH:mm", c5.getTime()));
                            device.mediAlarm5 = five_medic.getText().toString();
                        }
                    }, c5.get(Calendar.HOUR_OF_DAY), c5.get(Calendar.MINUTE), true).show();
                } else {
                    XApp.showToast(R.string.medic_remind_input4);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is stored as the string "1" or "0", matching the test in init and in the save.
        if (isChecked) {
            device.mediAlarmFlag = "1";
            setEnableT();
        } else {
            device.mediAlarmFlag = "0";
            setEnableF();
        }
    }

    /**
     * Disables the labels and time fields together; a disabled field ignores clicks, so no picker
     * opens while reminders are off.
     */
    public void setEnableF() {
        text1.setEnabled(false);
        text2.setEnabled(false);
        text3.setEnabled(false);
        text4.setEnabled(false);
        text5.setEnabled(false);
        first_medic.setEnabled(false);
        second_medic.setEnabled(false);
        third_medic.setEnabled(false);
        forth_medic.setEnabled(false);
        five_medic.setEnabled(false);
    }

    public void setEnableT() {
        text1.setEnabled(true);
        text2.setEnabled(true);
        text3.setEnabled(true);
        text4.setEnabled(true);
        text5.setEnabled(true);
        first_medic.setEnabled(true);
        second_medic.setEnabled(true);
        third_medic.setEnabled(true);
        forth_medic.setEnabled(true);
        five_medic.setEnabled(true);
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

    @Override
    public void success() {
        // Posts R.id.flush, which DeviceConfigAct.handle answers by reloading the settings; this
        // screen itself stays open.
        UiHandler.create(R.id.flush).send();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the save item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            // With reminders on, at least one of the five times must be set: if all are blank, the
            // first-slot toast shows and nothing is sent. With reminders off, the bean is saved
            // without checking the times.
            if ("1".equals(device.mediAlarmFlag)) {
                if ((device.mediAlarm1 == null || "".equals(device.mediAlarm1)) && (device.mediAlarm2 == null || "".equals(device.mediAlarm2)) && (device.mediAlarm3 == null || "".equals(device.mediAlarm3)) && (device.mediAlarm4 == null || "".equals(device.mediAlarm4))
                        && (device.mediAlarm5 == null || "".equals(device.mediAlarm5))) {
                    XApp.showToast(R.string.medic_remind_input1);
                } else {
                    adddevicep.start();
                }
            } else {
                adddevicep.start();
            }
            // Returning true marks the save item as handled so it goes no further.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

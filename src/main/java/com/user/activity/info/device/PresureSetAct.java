/*
 * Keeps a BP meter's 24-hour schedule in one shared array, hours, which every step reads. init
 * loads the array from the "value" DeviceSetBean. The dialogs in onclick change it, and show()
 * renders it through schedule(). Saving copies it back into the bean and starts AddDeviceSetP.
 * When success() is called, toWrite is set and writeMeter() hands the schedule to BpService. If
 * that fails for a meter of type 3 or above, the service is started and handle() retries on
 * LinkDevEd, or gives up on NoDev or LinkOutTime. The service binding is made in init and released
 * in onDestroy.
 */
package com.user.activity.info.device;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ble.BleStatus;
import ble.DevManager;
import ble.crc.TimeMessage;
import ble.service.BpService;

import com.bean.BindDevicesBean;
import com.bean.DeviceSetBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;
import com.telbelix.BaseP;
import com.telbelix.info.AddDeviceSetP;

import java.util.Arrays;

/**
 * The 24-hour measuring schedule of an HM113 meter, in the form of PresureRemindAct: a switch, the
 * start hour and the ends of up to three measuring segments (ble.crc.TimeMessage). It is saved with
 * the device's settings as bp24Flag and bp24Time1..4, then written to the paired BP meter through
 * BpService (an empty schedule when switched off); a schedule the meter sends is shown.
 */
@ContentView(R.layout.act_presure_set)
public class PresureSetAct extends BaseAct implements CompoundButton.OnCheckedChangeListener, AddDeviceSetP.AddDeviceSetV, ServiceConnection {

    @ViewInject(R.id.check) CheckBox check;
    @ViewInject(R.id.text1) TextView text1;
    @ViewInject(R.id.text2) TextView text2;
    @ViewInject(R.id.text3) TextView text3;
    @ViewInject(R.id.text4) TextView text4;
    @ViewInject(R.id.start_time) TextView start_time;
    @ViewInject(R.id.end_time1) TextView end_time1;
    @ViewInject(R.id.end_time2) TextView end_time2;
    @ViewInject(R.id.end_time3) TextView end_time3;

    BaseP<AddDeviceSetP.AddDeviceSetV> adddevicep;
    BindDevicesBean bd;
    DeviceSetBean device;
    /** The hours of TimeMessage.getTime(1..4): start, then each segment's end; null is not set. */
    String[] hours = new String[4];
    /**
     * The four time rows in a fixed order: times[i] shows hours[i], and TimeMessage slot i + 1.
     */
    TextView[] times;
    BpService service;
    /** Saved, to be written once the meter is linked. */
    boolean toWrite;

    @Override
    protected void init() {
        setTitle(R.string.bp24_set);
        // The order must match hours, because onclick finds the tapped row's index with indexOf.
        times = new TextView[]{start_time, end_time1, end_time2, end_time3};
        adddevicep = new AddDeviceSetP().init(this);
        bd = (BindDevicesBean) getIntent().getSerializableExtra("device");
        device = (DeviceSetBean) getIntent().getSerializableExtra("value");
        // A null entry is a row that has no hour yet.
        hours = new String[]{device.bp24Time1, device.bp24Time2, device.bp24Time3, device.bp24Time4};
        // The listener is attached after setChecked, so loading the saved flag does not fire
        // onCheckedChanged; setEnable is called directly instead.
        check.setChecked("1".equals(device.bp24Flag));
        check.setOnCheckedChangeListener(this);
        setEnable(check.isChecked());
        show();
        // Binding completes later. Until onServiceConnected runs, service is null and writeMeter
        // falls through to the no-meter toast.
        bindService(new Intent(this, BpService.class), this, BIND_AUTO_CREATE);
    }

    /** The schedule the chosen hours make; the segments after the last chosen end are empty. */
    TimeMessage schedule() {
        TimeMessage t = new TimeMessage();
        // A missing or unparseable start hour becomes 0.
        t.setTime(1, FormatUtils.toInteger(hours[0], 0));
        // Each later slot gets its chosen hour minus the previous slot's time minus one: start 8
        // and first end 12 give 12 - 8 - 1 = 3. The loop stops at the first null, so nothing after
        // a gap is set.
        for (int m = 2; m <= 4 && hours[m - 1] != null; m++) {
            t.setTime(m, FormatUtils.toInteger(hours[m - 1], 0) - t.getTime(m - 1) - 1);
        }
        // At most one remove runs: remove(2) when the second end is unset, otherwise remove(3)
        // when only the third end is unset. When all four hours are set, nothing is removed.
        if (hours[2] == null) {
            t.remove(2);
        } else if (hours[3] == null) {
            t.remove(3);
        }
        return t;
    }

    void show() {
        TimeMessage t = schedule();
        for (int i = 0; i < 4; i++) {
            // A row whose hour is null is cleared. Any other row is formatted from its hour by the
            // current schedule.
            times[i].setText(hours[i] == null ? null : t.format(FormatUtils.toInteger(hours[i], 0)));
        }
    }

    /** Rows fill in order; a new hour clears the rows after it, whose choices depend on it. */
    @OnClick({R.id.start_time, R.id.end_time1, R.id.end_time2, R.id.end_time3})
    public void onclick(View v) {
        // Only the four time views are bound, so i is 0 to 3.
        final int i = Arrays.asList(times).indexOf(v);
        // Built from the current hours, so getItem(i + 1) lists only the choices that fit the
        // earlier rows.
        final TimeMessage t = schedule();
        if (i > 0 && hours[i - 1] == null) {
            XApp.showToast(R.string.bp24_input_before);
            return;
        }
        // which is the index of the picked item. setTime turns it into the slot's time, and
        // getTime gives back the hour that is stored.
        new AlertDialog.Builder(this).setItems(t.getItem(i + 1), (dialog, which) -> {
            t.setTime(i + 1, which);
            hours[i] = String.valueOf(t.getTime(i + 1));
            for (int j = i + 1; j < 4; j++) {
                hours[j] = null;
            }
            show();
        }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        setEnable(checked);
    }

    void setEnable(boolean enabled) {
        // Switching off only disables the rows. hours is kept and still saved, and the meter is
        // then sent an empty schedule.
        for (View v : new View[]{text1, text2, text3, text4, start_time, end_time1, end_time2, end_time3}) {
            v.setEnabled(enabled);
        }
    }

    @Override
    public DeviceSetBean getValue() {
        return device;
    }

    @Override
    public String deviceNo() {
        return bd.deviceNo;
    }

    @Override
    public String deviceIndex() {
        return bd.deviceIndex;
    }

    @Override
    public void success() {
        // toWrite is set before writeMeter, so a link started inside it can trigger the retry in
        // handle.
        UiHandler.create(R.id.flush).send();
        toWrite = true;
        writeMeter();
    }

    /** Writes the schedule if the meter is linked; a framed meter that is not is linked first. */
    void writeMeter() {
        // setBpAmb returning true ends the pending write. A switched-off schedule goes out as an
        // empty TimeMessage.
        if (service != null && service.setBpAmb(check.isChecked() ? schedule() : new TimeMessage())) {
            toWrite = false;
        } else if (service != null && DevManager.getBpDevType() >= 3) {
            // The meter is linked here. toWrite stays true so the LinkDevEd status in handle calls
            // writeMeter again.
            service.start();
        } else {
            // No bound service, or a meter type below 3: the write is dropped.
            toWrite = false;
            XApp.showToast(R.string.bp24_no_meter);
        }
    }

    @Override
    protected void handle(Message msg) {
        super.handle(msg);
        if (msg.what == R.layout.act_amb_bp) {
            if (msg.obj instanceof TimeMessage) {
                TimeMessage t = (TimeMessage) msg.obj;
                // Slot 1 is always taken. Slots 2 to 4 are taken only when isCheck of the slot
                // before them is true; otherwise they are null and their rows are cleared.
                hours = new String[]{String.valueOf(t.getTime(1)), t.isCheck(1) ? String.valueOf(t.getTime(2)) : null,
                        t.isCheck(2) ? String.valueOf(t.getTime(3)) : null, t.isCheck(3) ? String.valueOf(t.getTime(4)) : null};
                show();
            } else {
                // Any other object on this message is treated as the meter's confirmation of a
                // write.
                XApp.showToast(R.string.bp24_written);
            }
        } else if (msg.what == R.layout.act_bp && toWrite) {
            if (msg.obj == BleStatus.LinkDevEd) {
                writeMeter();
            } else if (msg.obj == BleStatus.NoDev || msg.obj == BleStatus.LinkOutTime) {
                toWrite = false;
                XApp.showToast(R.string.bp24_no_meter);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // When switched on, the start and the first end are required. When off, any partial
            // hours are saved as they are.
            if (check.isChecked() && (hours[0] == null || hours[1] == null)) {
                XApp.showToast(R.string.bp24_input);
                return true;
            }
            // "1" is the value init reads as switched on.
            device.bp24Flag = check.isChecked() ? "1" : "0";
            device.bp24Time1 = hours[0];
            device.bp24Time2 = hours[1];
            device.bp24Time3 = hours[2];
            device.bp24Time4 = hours[3];
            adddevicep.start();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        // Releases the binding made in init.
        unbindService(this);
        super.onDestroy();
    }
}

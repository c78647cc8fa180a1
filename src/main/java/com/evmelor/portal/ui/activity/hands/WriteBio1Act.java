/*
 * Records a urine sugar reading with a date and time and saves it on the server. init sets
 * calendar to the current moment, and the date and time dialogs edit it and clamp it to the moment
 * the activity was created. Keep checks that the text gives a non-negative number, then sends it
 * through xBaseP with the fixed code "30" and no tag. success shows a confirmation and closes the
 * screen.
 */
package com.evmelor.portal.ui.activity.hands;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evmelor.portal.R;
import com.evmelor.portal.ui.activity.UserBaseAct;
import com.evmelor.portal.util.net.XBaseP;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.Configs;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;

import java.util.Calendar;

@ContentView(R.layout.act_write_bio1)
public class WriteBio1Act extends UserBaseAct implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * Captured once at construction; onDateSet and onTimeSet replace any later choice with this
     * instant.
     */
    Calendar now = Calendar.getInstance();
    DatePickerDialog dateDialog;
    TimePickerDialog timeDialog;

    @ViewInject(R.id.date)
    TextView dateView;
    @ViewInject(R.id.time)
    TextView timeView;
    @ViewInject(R.id.value)
    EditText et;
    private Calendar calendar;

    @Override
    protected void init() {
        setTitle("尿糖");

        calendar = Calendar.getInstance();
        timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
        dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
        xBaseP = new XBaseP<>(this).setShow();
    }

    @OnClick({R.id.dateL, R.id.timeL, R.id.keep})
    public void onClick(View view) {
        if (view.getId() == R.id.dateL) {
            // The dialog is built on the first tap and reused, so its starting values are
            // calendar's values at that tap.
            if (dateDialog == null)
                dateDialog = new DatePickerDialog(
                        this, this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dateDialog.show();
        } else if (view.getId() == R.id.timeL) {
            if (timeDialog == null)
                timeDialog = new TimePickerDialog(
                        this, this, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), true);
            timeDialog.show();
        } else {
            String str_et = et.getText().toString();
            if (TextUtils.isEmpty(str_et)) {
                XApp.showToast("测量结果未填");
                return;
            }
            // No range is checked here: any value of 0 or more is sent, and the negative fallback
            // shares the format message with negative entries.
            double v = FormatUtils.toDouble(str_et, -1.0);
            if (v < 0)
                XApp.showToast("格式不正确");
            else {
                // The timestamp is taken from calendar when keep is tapped, including the seconds
                // it kept from creation or from a clamp.
                xBaseP.clear().setShow()
                        .setRes(R.array.C076, Configs.getMemberNo(), "30",
                                null, str_et, FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", calendar.getTime()), "", null)
                        .start();
            }
        }
    }

    XBaseP<Object> xBaseP;

    /**
     * After the save succeeds, runs the base handling, posts a UiHandler message tagged with the
     * act_bio_list layout id and closes the screen.
     */
    @Override
    public void success(int action, Object result) {
        super.success(action, result);
        XApp.showToast("保存成功");
        UiHandler.create(R.layout.act_bio_list).send();
        finish();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (calendar.after(now))
            calendar.setTime(now.getTime());
        dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
        // The time label is refreshed too because the clamp can replace the hour and minute as
        // well as the date; for example, picking today while calendar holds a time after now
        // resets both to now.
        timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        if (calendar.after(now))
            calendar.setTime(now.getTime());
        timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
    }
}

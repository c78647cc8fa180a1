/*
 * Records a uric acid reading with a date and time and saves it on the server. init starts
 * calendar at the current moment, and the date and time dialogs move it, never past the instant
 * the activity was created. Keep accepts only numbers from 89 to 1189 and sends them through
 * xBaseP with the fixed code "31". success confirms with a toast and finishes the activity.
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

@ContentView(R.layout.act_write_bio2)
public class WriteBio2Act extends UserBaseAct implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * Fixed at construction; it is the latest moment either picker can leave calendar at.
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
        setTitle("尿酸");

        calendar = Calendar.getInstance();
        timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
        dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
        xBaseP = new XBaseP<>(this).setShow();
    }

    @OnClick({R.id.dateL, R.id.timeL, R.id.keep})
    public void onClick(View view) {
        if (view.getId() == R.id.dateL) {
            // Created lazily and kept, so later taps show the same dialog rather than rebuilding
            // it from calendar.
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
            // A negative result, whether typed or the -1.0 fallback, is reported as a format
            // problem before any range check.
            double v = FormatUtils.toDouble(str_et, -1.0);
            if (v < 0)
                XApp.showToast("格式不正确");
            else if (v < 89)
                XApp.showToast("值不合理(有效区间[89,1189])");
            else if (v > 1189)
                XApp.showToast("值不合理(有效区间[89,1189])");
            else {
                // The raw text is sent as typed, not the parsed double, with the date formatted
                // down to seconds.
                xBaseP.clear().setShow()
                        .setRes(R.array.C076, Configs.getMemberNo(), "31",
                                null, str_et, FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", calendar.getTime()), "", null)
                        .start();
            }
        }
    }

    XBaseP<Object> xBaseP;

    /**
     * Once the request succeeds, the base handler runs first, then a toast, a UiHandler message
     * tagged with the act_bio_list layout id, and finish.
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
        // Clamping copies now's whole time, so a future pick on today's date also resets the hour
        // and minute, though only the date label is refreshed here.
        if (calendar.after(now))
            calendar.setTime(now.getTime());
        dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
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

/*
 * Records a blood sugar reading with a date, a time and one of nine tag buttons, then either
 * uploads it or returns it to the caller. init starts calendar at the current moment, highlights
 * the first tag and reads the flag extra. The pickers edit calendar, never past the moment the
 * activity was created, and the tag buttons set remarks. On keep, a value from 1.1 to 33.3 is sent
 * through xBaseP when flag is true, or returned through setResult when it is false. The request
 * callbacks are overridden here: success only toasts and closes, and begin, fail and end do
 * nothing.
 */
package com.evmelor.portal.ui.activity.hands;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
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
import com.ralvoro.XApp;

import java.util.Calendar;

@ContentView(R.layout.act_write_bio0)
public class WriteBloodSugar0Act extends UserBaseAct implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * Set once at construction; both picker callbacks replace any later choice with this instant.
     */
    Calendar now = Calendar.getInstance();
    /**
     * Index i here and in tvs names the same button; there is no d3, so the array has nine
     * entries.
     */
    int[] resIds = new int[]{R.id.d0, R.id.d1, R.id.d2, R.id.d4, R.id.d5, R.id.d6, R.id.d7, R.id.d8, R.id.d9};
    @ViewInject({R.id.d0, R.id.d1, R.id.d2, R.id.d4, R.id.d5, R.id.d6, R.id.d7, R.id.d8, R.id.d9})
    TextView[] tvs = new TextView[9];
    DatePickerDialog dateDialog;
    TimePickerDialog timeDialog;

    @ViewInject(R.id.date)
    TextView dateView;
    @ViewInject(R.id.time)
    TextView timeView;
    @ViewInject(R.id.value)
    EditText et;

    /**
     * Selected tag position as sent or returned; starts at 0 to match the d0 button highlighted in
     * init.
     */
    private int remarks = 0;

    /**
     * Defaults to true when the launching intent has no flag extra.
     */
    boolean flag;

    private Calendar calendar;

    @Override
    protected void init() {
        setTitle("血糖");
        calendar = Calendar.getInstance();
        timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
        dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
        xBaseP = new XBaseP<>(this).setShow();
        // Gives d0 the selected look so the screen agrees with the default remarks.
        tvs[0].setBackgroundResource(R.drawable.bg_bloodsugar_time_pre);
        tvs[0].setTextColor(getResources().getColor(
                R.color.white));
        flag = getIntent().getBooleanExtra("flag", true);
    }

    @OnClick({R.id.dateL, R.id.timeL, R.id.keep})
    public void onClick(View view) {
        if (view.getId() == R.id.dateL) {
            // Built only on the first tap, so its initial date is whatever calendar held then.
            if (dateDialog == null) {
                dateDialog = new DatePickerDialog(
                        this, this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            dateDialog.show();
        } else if (view.getId() == R.id.timeL) {
            if (timeDialog == null) {
                timeDialog = new TimePickerDialog(
                        this, this, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), true);
            }
            timeDialog.show();
        } else {
            String str_et = et.getText().toString();
            if (TextUtils.isEmpty(str_et)) {
                XApp.showToast("测量结果未填");
                return;
            }
            // A typed negative number and the -1.0 fallback both get the format message.
            double v = FormatUtils.toDouble(str_et, -1.0);
            // Strict comparisons make both ends inclusive: 1.1 and 33.3 are accepted, 0.9 or 40
            // are rejected.
            if (v < 0)
                XApp.showToast("格式不正确");
            else if (v < 1.1)
                XApp.showToast("值不合理(有效区间[1.1,33.3])");
            else if (v > 33.3)
                XApp.showToast("值不合理(有效区间[1.1,33.3])");
            else {
                String timeStr = FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss",
                        calendar.getTime());
                // With flag true the reading is uploaded with the remarks tag and the calendar
                // timestamp; otherwise nothing is sent and the caller gets it back.
                if (flag) {
                    xBaseP.clear()
                            .setShow()
                            .setRes(R.array.C076, Configs.getMemberNo(), "29",
                                    remarks, str_et, timeStr, "", null).start();
                } else {
                    // Returning the launching intent means its own extras, including flag, travel
                    // back with time and value.
                    Intent intent = getIntent();
                    System.out.println();
                    intent.putExtra("time", remarks);
                    intent.putExtra("value", str_et);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    XBaseP<Object> xBaseP;

    /**
     * These empty overrides replace the base callbacks, so no handling of UserBaseAct runs when a
     * request begins, fails or ends.
     */
    @Override
    public void begin(int action) {

    }

    /**
     * Does not call super.success and posts no UiHandler message; it only confirms the save and
     * closes.
     */
    @Override
    public void success(int action, Object result) {
        XApp.showToast("保存成功");
        finish();
    }

    @Override
    public void fail(int action, int errorCode, Object msg) {

    }

    @Override
    public void end(int action) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // For example, if now is 10:00 and calendar holds 15:30 when today's date is picked,
        // calendar becomes 10:00 with now's seconds.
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

    @OnClick({R.id.d0, R.id.d1, R.id.d2, R.id.d4, R.id.d5, R.id.d6, R.id.d7, R.id.d8, R.id.d9})
    public void onCheckedChanged(View view) {
        // Every button is visited, so the tapped one gets the selected style and the rest the
        // normal one; tapping d7, at index 6, gives remarks 7.
        for (int i = resIds.length; --i >= 0; ) {
            if (view.getId() == resIds[i]) {
                tvs[i].setBackgroundResource(R.drawable.bg_bloodsugar_time_pre);
                tvs[i].setTextColor(this.getResources().getColor(
                        R.color.white));
                // there is no d3 button, so indexes from 3 on map to one higher
                remarks = i >= 3 ? i + 1 : i;
            } else {
                tvs[i].setBackgroundResource(R.drawable.bg_bloodsugar_time_nor);
                tvs[i].setTextColor(this.getResources().getColor(
                        R.color.black));
            }
        }
    }

}

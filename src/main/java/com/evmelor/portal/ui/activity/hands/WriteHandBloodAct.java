/*
 * Screen for entering a blood pressure reading by hand: systolic, diastolic and pulse fields, plus
 * a date and a time chosen from picker dialogs. init stamps the current moment into the shared
 * calendar field and both labels. The pickers then edit that same calendar, and the save button
 * validates the three fields and sends them, with the calendar's time, through xBaseP. A
 * successful request shows a toast, sends a UiHandler message keyed by R.layout.act_bp and closes
 * the screen.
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

@ContentView(R.layout.act_write_bp)
public class WriteHandBloodAct extends UserBaseAct implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	@ViewInject(R.id.time)
	TextView timeView;
	@ViewInject(R.id.date)
	TextView dateView;

	/**
	 * Order matters: index 0 is systolic, 1 is diastolic and 2 is pulse, and onClick reads the
	 * fields by these indexes.
	 */
	@ViewInject({ R.id.shrEt, R.id.diaEt, R.id.hr })
	EditText ets[] = new EditText[3];

	DatePickerDialog dateDialog;
	TimePickerDialog timeDialog;
	/**
	 * Reading time being edited. It is created in init, so onClick and the picker callbacks depend
	 * on init having run first.
	 */
	private Calendar calendar;
	XBaseP<Object> xBaseP;

	@Override
	protected void init() {
		System.out.println(ets[0]);
		System.out.println(ets[1]);
		System.out.println(ets[2].getId());
		System.out.println(R.id.shr);
		System.out.println(R.id.dia);
		System.out.println(R.id.hr);
		calendar = Calendar.getInstance();
		timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
		dateView.setText(FormatUtils.formatDate("yyyy-MM-dd",
				calendar.getTime()));
		xBaseP = new XBaseP<Object>(this).setShow();
	}

	@OnClick({ R.id.cancleB, R.id.dateL, R.id.timeL })
	public void onClick(View view) {
		if (view.getId() == R.id.dateL) {
			// Each dialog is built once, from the calendar's value when it is first opened, and
			// then reused.
			if (dateDialog == null) {
				dateDialog = new DatePickerDialog(this, this,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			dateDialog.show();
		} else if (view.getId() == R.id.timeL) {
			if (timeDialog == null) {
				timeDialog = new TimePickerDialog(this, this,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
			}
			timeDialog.show();
		} else {
			// Any other view is the one wired as R.id.cancleB, and that path saves the reading.
			String shr = ets[0].getText().toString();
			if (TextUtils.isEmpty(shr)) {
				XApp.showToast("收缩压未填");
				return;
			}
			String dia = ets[1].getText().toString();
			if (TextUtils.isEmpty(dia)) {
				XApp.showToast("舒张压未填");
				return;
			}
			// Pulse is not checked for emptiness, so it is rejected only when it parses below
			// zero.
			String hr = ets[2].getText().toString();
			int ishr = FormatUtils.toInteger(shr, 0);
			int idia = FormatUtils.toInteger(dia, 0);
			int ihr = FormatUtils.toInteger(hr, 0);
			if (ishr <= 0) {
				XApp.showToast("收缩压格式不正确");
			} else if (idia <= 0) {
				XApp.showToast("舒张压格式不正确");
			} else if (ihr < 0) {
				XApp.showToast("脉率格式不正确");
			} else if (ishr <= idia) {
				XApp.showToast("收缩压不大于舒张压");
			} else {
				// After the resource array come the user number, the reading time as yyyy-MM-dd
				// HH:mm:ss, and the three raw field strings.
				xBaseP.clear()
						.setShow()
						.setRes(
								R.array.C077,
								Configs.getUserNo(),
								FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss",
										calendar.getTime()), shr, dia, hr)
						.start();
			}

		}

	}

	@Override
	public void begin(int requestId) {

	}

	@Override
	public void success(int requestId, Object result) {
		XApp.showToast("保存成功");
		UiHandler.create(R.layout.act_bp).send();
		finish();
	}

	@Override
	public void fail(int requestId, int code, Object error) {

	}

	@Override
	public void end(int requestId) {

	}

	/**
	 * Upper bound for the picked moment, fixed when the activity object is created.
	 */
	Calendar now = Calendar.getInstance();

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// A future pick resets the whole calendar, date and time together, back to now, so
		// choosing tomorrow's date yields now.
		if (calendar.after(now)) {
			calendar.setTime(now.getTime());
		}
		dateView.setText(FormatUtils.formatDate("yyyy-MM-dd",
				calendar.getTime()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		if (calendar.after(now)) {
			calendar.setTime(now.getTime());
		}
		timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
	}
}

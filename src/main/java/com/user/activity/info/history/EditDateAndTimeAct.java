/*
 * Lets the user change the date and the minute-level time of one history record. The record
 * arrives as "value", the action id as "key", and the current timestamp as "tag" in yyyy-MM-dd
 * HH:mm:00 form. Separate date and time pickers each edit the same shared calendar and refresh
 * their own label. On save, an EditAddHP presenter bound to this activity reads the record through
 * getValue. getValue formats the calendar, not the labels, back into the record's "date" property
 * with the seconds written as 00. toNext finishes with RESULT_OK.
 */
package com.user.activity.info.history;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.history.EditAddHP;
import com.telbelix.info.history.EditAddHP.EditeAddHV;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.adapter.Adapters;

import java.io.Serializable;
import java.util.Calendar;

@ContentView(R.layout.act_edit_date_time)
public class EditDateAndTimeAct extends BaseAct implements OnDateSetListener, EditeAddHV, OnTimeSetListener {
	/**
	 * Shows only HH:mm. It is display-only, because getValue reads the calendar.
	 */
	@ViewInject(R.id.time) TextView timeView;
	@ViewInject(R.id.date) TextView dateView;
	/**
	 * Holds both the date and the time parts. onDateSet and onTimeSet each change only their own
	 * fields, so the two edits combine.
	 */
	Calendar calendar;
	DatePickerDialog dateDialog;
	TimePickerDialog timeDialog;
	Serializable obj;
	String date;
	// 更相应的action
	BaseP<EditeAddHV> mEditAddHP;
	
	@Override protected void init() {
		mEditAddHP = new EditAddHP(false)
				.setActionId(getIntent().getStringExtra("key")).init(this);
		obj = getIntent().getSerializableExtra("value");
		date = getIntent().getStringExtra("tag");
		calendar = Calendar.getInstance();
		// The pattern carries a literal "00" for seconds, so "tag" must end in ":00" to parse.
		calendar.setTime(FormatUtils.parse("yyyy-MM-dd HH:mm:00", date));
		timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
		dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
	}

	@OnClick({R.id.date, R.id.time}) 
	public void onClick(View view) {
		// Any click that is not on the date view opens the time picker, since only these two ids
		// are registered.
		if (view.getId() == R.id.date) {
			if (dateDialog == null)
				dateDialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
		} else {
			if (timeDialog == null) {
				// The final true selects 24-hour mode, matching HOUR_OF_DAY and the HH pattern.
				timeDialog = new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
			}
			timeDialog.show();
		}
	}

	@Override public Object getValue() {
		// Rebuilds the full timestamp with seconds fixed to 00. For example, hour 9 and minute 5
		// become "09:05:00" after the date.
		Adapters.setValue(obj, "date", FormatUtils.formatDate("yyyy-MM-dd HH:mm:00", calendar.getTime()));
		return obj;
	}
	
	/**
	 * Leaves the hour and minute in the calendar untouched.
	 */
	@Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
	}

	/**
	 * Only RESULT_OK is reported, and the list screens react by reloading.
	 */
	@Override public void toNext() {
		Intent intent = new Intent();
		intent.putExtra("value", obj);
		setResult(RESULT_OK);
		finish();
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			mEditAddHP.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * hourOfDay is 0–23 because the picker was opened in 24-hour mode.
	 */
	@Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		timeView.setText(FormatUtils.formatDate("HH:mm", calendar.getTime()));
	}
}

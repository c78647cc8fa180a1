/*
 * Form for creating a reminder: the user picks a time from a dialog, chooses a repeat mode,
 * optional repeat values and a remark, then saves from the menu. Saving starts a presenter that
 * reads the fields through the getters, and on success toNext returns result code 2 and closes the
 * screen.
 */
package com.user.activity.info;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.AddRemindP;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.widget.XTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@ContentView(R.layout.act_add_remind)
public class AddRemindAct extends BaseAct implements AddRemindP.AddRemindV {

	@ViewInject(R.id.remind_time)
	TextView remind_time;
	@ViewInject(R.id.remark)
	TextView remark;
	@ViewInject(R.id.recly)
	XTextView recly;
	@ViewInject(R.id.recly_value)
	XTextView recly_value;
	@ViewInject(R.id.recly_value_day)
	XTextView recly_value_day;
	/**
	 * Time picked in the dialog, stored as four digits in "HHmm" form; it stays null until a time
	 * has been picked.
	 */
	String time;
	Calendar c;
	BaseP<AddRemindP.AddRemindV> addremindp;

	@Override
	protected void init() {
		setTitle(R.string.title_add_remind);
		c = Calendar.getInstance();
		addremindp = new AddRemindP().init(this);
		recly.setOnChangeListener(new XTextView.OnChangeListener() {
			@Override
			public void onChange(int position) {
				if (position == 2) {
					recly_value_day.setVisibility(View.GONE);
					recly_value
							.setVisibility(View.VISIBLE);
				} else if (position == 3) {
					recly_value
							.setVisibility(View.GONE);
					recly_value_day
							.setVisibility(View.VISIBLE);
				} else {
					recly_value
							.setVisibility(View.GONE);
					recly_value_day
							.setVisibility(View.GONE);
				}
			}
		});
	}

	// 获取时间
	@OnClick(R.id.remind_time)
	public void getTime(View v) {
		// 使用calendar获得时分
		c.setTimeInMillis(System.currentTimeMillis());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		// The dialog opens at the current hour and minute in 24-hour mode.
		new TimePickerDialog(AddRemindAct.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view,
							int hourOfDay, int minute) {
						// The calendar is reset to now before the picked hour and minute are
						// applied, and seconds and milliseconds are zeroed, so the result is
						// today's date with exactly the chosen hour and minute.
						c.setTimeInMillis(System.currentTimeMillis());
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
						// For 7:05 in the evening the stored time is "1905", while the label shows
						// "19:05".
						SimpleDateFormat s = new SimpleDateFormat("HHmm");
						time = s.format(c.getTimeInMillis());
						remind_time.setText(FormatUtils.formatDate(
								"HH:mm", c.getTime()));
					}
				}, hour, min, true).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			addremindp.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void toNext() {
		// The caller receives result code 2 with an empty Intent after a successful save.
		setResult(2,new Intent()); 
		finish();
	}

	@Override
	public String getRecly() {
		return recly.getValue();
	}

	@Override
	public String getReclyValue() {
		return recly_value.getValue();
	}

	@Override
	public String getRemindTime() {
		return time;
	}

	@Override
	public String getRecly_day() {
		return recly_value_day.getValue();
	}

	@Override
	public String getRemarks() {
		return remark.getText().toString();
	}
}

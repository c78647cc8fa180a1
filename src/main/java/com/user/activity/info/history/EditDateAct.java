/*
 * Lets the user change only the date of one history record. The caller passes three extras: the
 * record as "value", its current date in yyyy-MM-dd form as "tag", and an action id as "key". A
 * date picker updates a calendar and the on-screen label. The save menu item starts an EditAddHP
 * presenter bound to this activity, which can call back into getValue and toNext. getValue writes
 * the label text into the record's "date" property, and toNext closes the screen with RESULT_OK.
 */
package com.user.activity.info.history;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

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

/**
 * 
 * @Description 只修改某一条记录的日期(利用 getValue(Action ID), setValue)
 */
@ContentView(R.layout.act_edit_date)
public class EditDateAct extends BaseAct implements OnDateSetListener, EditeAddHV {
	/**
	 * Its text is what getValue copies into the record, so whatever is shown here is what gets
	 * saved.
	 */
	@ViewInject(R.id.date) TextView dateView;
	/**
	 * Seeded from the "tag" date in init and updated by onDateSet. It also supplies the starting
	 * position of the picker.
	 */
	Calendar calendar;
	/**
	 * Created on first click and then reused, so reopening the picker keeps the last chosen date.
	 */
	DatePickerDialog dialog;
	Serializable obj;
	String date;
	// 更相应的action
	BaseP<EditeAddHV> mEditAddHP;
	
	@Override protected void init() {
		setTitle("修改日期");
		// The action id comes from the caller. For example, H0Act passes one value and H1Act
		// passes another, so the same screen can save different record types. init must run before
		// start is called on save.
		mEditAddHP = new EditAddHP(false)
				.setActionId(getIntent().getStringExtra("key")).init(this);
		obj = getIntent().getSerializableExtra("value");
		date = getIntent().getStringExtra("tag");
		dateView.setText(date);
		calendar = Calendar.getInstance();
		// The "tag" extra must match yyyy-MM-dd, the same pattern onDateSet writes back to the
		// label.
		calendar.setTime(FormatUtils.parse("yyyy-MM-dd", date));
	}

	@OnClick(R.id.date) public void onClick(View view) {
		// The dialog opens at the calendar's fields. Calendar.MONTH is zero-based, which is the
		// form DatePickerDialog expects.
		if (dialog == null)
			dialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), 
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override public Object getValue() {
		// Mutates the passed record in place, setting its "date" property through
		// Adapters.setValue, and returns that same object.
		Adapters.setValue(obj, "date", dateView.getText().toString());
		return obj;
	}
	
	/**
	 * monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged before the label is
	 * reformatted.
	 */
	@Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
	}

	@Override public void toNext() {
		// Callers such as H0Act only check for RESULT_OK on request 110 and then reload their
		// list.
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
		// Saving only starts the presenter. The screen stays open until toNext runs.
		if (item.getItemId() == R.id.action_save) {
			mEditAddHP.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

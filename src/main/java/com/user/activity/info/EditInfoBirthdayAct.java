/*
 * Edits a birth date through a DatePickerDialog. The base value arrives as yyyy-MM-dd and is shown
 * in that form, and getValue returns it as yyyyMMdd for saving. onDateSet keeps the Calendar and
 * the text field in step.
 */
package com.user.activity.info;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.FormatUtils;

import java.util.Calendar;

@ContentView(R.layout.act_edit_info_birthday)
public class EditInfoBirthdayAct extends EditInfoBaseAct implements
		android.app.DatePickerDialog.OnDateSetListener {
	@ViewInject(R.id.birthday)
	EditText birthday;

	DatePickerDialog dialog;
	Calendar calendar;

	@Override
	protected void init() {
		super.init();

		birthday.setHint(hit);
		birthday.setText(value);
		calendar = Calendar.getInstance();
		// value must be in yyyy-MM-dd form for FormatUtils.parse; this Calendar seeds the dialog.
		calendar.setTime(FormatUtils.parse("yyyy-MM-dd", value));
	}

	@OnClick(R.id.birthday)
	public void onClick(View view) {
		// The dialog is built once with the initial date and reused, so later opens keep the last
		// picked date.
		if (dialog == null) {
			dialog = new DatePickerDialog(this, this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
		dialog.show();
	}

	@Override
	public String getValue() {
		// For example, "1980-03-07" becomes "19800307".
		return FormatUtils.formatDate("yyyy-MM-dd", "yyyyMMdd",
				birthday.getText().toString());
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		// DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored as is.
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		birthday.setText(FormatUtils.formatDate("yyyy-MM-dd",
				calendar.getTime()));
	}

}

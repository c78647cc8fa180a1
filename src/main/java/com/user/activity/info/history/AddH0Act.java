/*
 * Add form for history entries. The save item starts an EditAddHP that uses key() as its action
 * id, and getValue() and toNext() are the EditeAddHV callbacks that serve it. Subclasses change
 * only key() and newBean(); AddH2Act also changes the layout.
 */
package com.user.activity.info.history;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bean.H0Bean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.adapter.Adapters;
import com.telbelix.BaseP;
import com.telbelix.info.history.EditAddHP;
import com.telbelix.info.history.EditAddHP.EditeAddHV;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Adds an H0 entry. Each view of the form whose tag names a bean field fills that field; the
 * new entry goes back to the list under "value".
 */
@ContentView(R.layout.act_add_h0)
public class AddH0Act extends BaseAct implements EditeAddHV, OnDateSetListener {
	/**
	 * Only the form's direct children are scanned. A tagged child must be a TextView with a String
	 * tag.
	 */
	@ViewInject(R.id.form) ViewGroup form;
	@ViewInject(R.id.date) TextView dateView;
	Serializable obj;
	BaseP<EditeAddHV> mEditAddHP;

	protected String key() {
		return "C202";
	}

	protected Serializable newBean() {
		return new H0Bean();
	}

	@Override protected void init() {
		setTitle("添加");
		// One bean per screen; each getValue call writes into the same object.
		obj = newBean();
		mEditAddHP = new EditAddHP(true).setActionId(key()).init(this);
	}

	@OnClick(R.id.date) public void onClick(View view) {
		// The picker opens on today's date, not on the date already shown.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// Months are zero-based, as DatePicker reports them; the time of day from now is kept but
		// dropped by the yyyy-MM-dd format.
		c.set(year, monthOfYear, dayOfMonth);
		dateView.setText(FormatUtils.formatDate("yyyy-MM-dd", c.getTime()));
	}

	@Override public Object getValue() {
		for (int i = 0; i < form.getChildCount(); i++) {
			View v = form.getChildAt(i);
			// Views without a tag are skipped, and the text is trimmed before it is set.
			if (v.getTag() != null)
				Adapters.setValue(obj, (String) v.getTag(), ((TextView) v).getText().toString().trim());
		}
		return obj;
	}

	@Override public void toNext() {
		// The filled bean goes back under "value".
		setResult(RESULT_OK, new Intent().putExtra("value", obj));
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
}

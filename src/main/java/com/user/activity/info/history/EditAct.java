/*
 * Single-field editor. It shares EditAddHP with the add forms, but creates it with false and takes
 * its action id from "key". getValue writes the trimmed text into the "value" record under the
 * field named by "code" each time it is called. toNext returns RESULT_OK with no data.
 */
package com.user.activity.info.history;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;
import com.ralvoro.adapter.Adapters;
import com.telbelix.BaseP;
import com.telbelix.info.history.EditAddHP;
import com.telbelix.info.history.EditAddHP.EditeAddHV;

import java.io.Serializable;

/**
 * Edits one text field of a record. Extras: "value" the record, "code" the field to write,
 * "name" its label, "tag" its current text and "key" the action run on save.
 */
@ContentView(R.layout.act_edit)
public class EditAct extends BaseAct implements EditeAddHV {
	@ViewInject(R.id.name) TextView nameView;
	@ViewInject(R.id.text) EditText textView;
	Serializable obj;
	BaseP<EditeAddHV> mEditAddHP;

	@Override protected void init() {
		setTitle("修改");
		// A missing "key" extra gives a null action id.
		mEditAddHP = new EditAddHP(false)
				.setActionId(getIntent().getStringExtra("key")).init(this);
		obj = getIntent().getSerializableExtra("value");
		nameView.setText(getIntent().getStringExtra("name"));
		// The "tag" extra is only the starting text; the record's own field is not read.
		textView.setText(getIntent().getStringExtra("tag"));
	}

	@Override public Object getValue() {
		// A missing "code" extra passes a null field name to Adapters.setValue.
		Adapters.setValue(obj, getIntent().getStringExtra("code"), textView.getText().toString().trim());
		return obj;
	}

	@Override public void toNext() {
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
}

/*
 * Edits a family-disease selection stored as a string of '0'/'1' flags, one per entry of
 * GetValue.diseases in list order. The extras are the flag string as "key", the record as "value",
 * and a boolean as "flag". The result array holds the checked state, and each row's checkbox
 * listener edits it directly. Entry 0 is kept exclusive with all the others. On save, the array
 * becomes a new flag string. The string is then either written into the record's "familyDiseases"
 * and sent through the EditAddHP presenter, or returned to the caller in a "key" result extra,
 * depending on "flag".
 */
package com.user.activity.info.history;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.info.history.EditAddHP;
import com.telbelix.info.history.EditAddHP.EditeAddHV;
import com.user.activity.info.GetValue;
import com.ralvoro.BaseAct;
import com.ralvoro.XAdapter;
import com.ralvoro.XAdapter.XFactory;
import com.ralvoro.XAdapter.XHolder;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.widget.XCheckBox;
import com.ralvoro.widget.XCheckBox.XCheckBoxInterface;

import java.io.Serializable;

@ContentView(R.layout.act_edit_dis)
public class EditDisAct extends BaseAct implements XFactory<String>, EditeAddHV {
	@ViewInject(R.id.list) ListView list;
	XAdapter<String> adapter;

	protected boolean isSelect;
	private Serializable obj;
	/**
	 * Sized to the disease list, so index i always matches row i.
	 */
	int[] result = new int[GetValue.diseases.length];
	int index = -1;
	private String key;
	private String tag;
	// 更相应的action
	BaseP<EditeAddHV> mEditAddHP;

	@Override protected void init() {
		setTitle("修改家族疾病");
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		tag = intent.getStringExtra("tag");
		obj = intent.getSerializableExtra("value");
		boolean noneChecked = true;
		// A key is parsed only when its length equals the disease count. A null key or a wrong
		// length leaves every flag zero. For example, with four diseases, "0101" sets result[1]
		// and result[3].
		if (key != null && key.length() == result.length) {
			for (int i = result.length; --i >= 0;) {
				if (key.charAt(i) == '1') {
					result[i] = 1;
					noneChecked = false;
				} else
					result[0] = 0;
			}
		}
		// When nothing was marked, entry 0 is checked by default. For example, "0000", null, or a
		// mismatched length all end with result[0] = 1.
		if (noneChecked)
			result[0] = 1;
		// A true value returns the string to the caller instead of saving the record here.
		isSelect = intent.getBooleanExtra("flag", false);

		// Here the action id is fixed, because the "key" extra carries the flag string rather than
		// an id.
		mEditAddHP = new EditAddHP(false).setActionId("C220").init(this);
		// Passing this as the factory makes getTag build each row's holder.
		adapter = new XAdapter<>(this, R.layout.item_edit_checkbox, this);	
		adapter.addAll(GetValue.diseases);
		list.setAdapter(adapter);
	}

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
			StringBuilder builder = new StringBuilder();
			// Emits one character per disease. For example, result {0,1,0,1} gives "0101".
			for (int i = 0; i < GetValue.diseases.length; i++) {
				if (result[i] == 1)
					builder.append("1");
				else
					builder.append("0");
			}
			key = builder.toString();
			if (!isSelect) {
				// The record must be updated before start, because getValue returns obj as it
				// stands.
				Adapters.setValue(obj, "familyDiseases", key); 
				mEditAddHP.start();
			} else {
				Intent intent = new Intent();
				intent.putExtra("key", key);
				// The new flags go back in "key", the same extra name this screen reads them from.
				setResult(RESULT_OK, intent);
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the record already mutated in onOptionsItemSelected.
	 */
	@Override public Object getValue() {
		return obj;
	}

	@Override public XHolder<String> getTag(View v) {
		// Casts the row view itself, so the item layout's root must be an XCheckBox.
		return new XHolder<String>() {
			XCheckBox cb = (XCheckBox) v;
			int position;
			@Override public void init(String value, final int t) {
				cb.setText(value);
				if (result[t] == 1)
					cb.setChecked(true);
				else
					cb.setChecked(false);
				// Stored on the holder so the listener always acts on the row this view currently
				// shows, even after the view is recycled.
				this.position = t;
				cb.setXbif(new XCheckBoxInterface() {
					@Override public void flushCheckBox(boolean isCheck) {
						// Checking entry 0 clears all others. Checking any other entry clears
						// entry 0. For example, {1,0,0} becomes {0,0,1} after row 2 is checked,
						// and the list redraws so the unchecked box updates.
						if (isCheck) {
							result[position] = 1;
							if (position == 0) {
								// The loop stops before index 0, so the just-checked first entry
								// stays set.
								for (int i = result.length; --i > 0;) {
									result[i] = 0;
								}
								adapter.notifyDataSetChanged();
							} else {
								if (result[0] == 1) {
									result[0] = 0;
									adapter.notifyDataSetChanged();
								}
							}
						} else
							result[position] = 0;
					}
				});
			}
		};
	}
}

package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.evmelor.user.R;
import com.ralvoro.BaseAct;
import com.telbelix.BaseP;
import com.telbelix.info.EditeInfomationP;

/**
 * Editor of one profile field: extras "tag" (title), "hit" (hint), "key" (field) and "value"
 * (shown value); the subclass gives the value to save, saved from the menu or by the subclass.
 */
public abstract class EditInfoBaseAct extends BaseAct implements EditeInfomationP.EditeInfomationV {

	String tag, hit, key, value;
	BaseP<EditeInfomationP.EditeInfomationV> mEditeInfomationP;

	@Override
	protected void init() {
		tag = getIntent().getStringExtra("tag");
		hit = getIntent().getStringExtra("hit");
		key = getIntent().getStringExtra("key");
		value = getIntent().getStringExtra("value");
		setTitle(tag);
		mEditeInfomationP = new EditeInfomationP().init(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			mEditeInfomationP.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void toNext() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}
}

package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.bean.PersonLifeBean;
import com.evmelor.user.R;
import com.ralvoro.BaseAct;
import com.telbelix.BaseP;
import com.telbelix.info.EditHealthAccountP;

/**
 * Editor of the health account: the subclass gives the value of the "key" extra's field and the
 * bean to save, saved from the menu or by the subclass.
 */
public abstract class EditHealthAccountBaseAct extends BaseAct implements EditHealthAccountP.EditHealthAccountV {

	BaseP<EditHealthAccountP.EditHealthAccountV> mEditehealthP;

	@Override
	protected void init() {
		mEditehealthP = new EditHealthAccountP().init(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			mEditehealthP.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getKey() {
		return getIntent().getStringExtra("key");
	}

	public abstract PersonLifeBean getperson();

	@Override
	public void toNext() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}
}

/*
 * Edits the text of a RemindBean passed as "value". Save copies the typed text into the bean's
 * remindContent and then starts EditRemindP, which can read the whole bean through getValue.
 * toNext closes with RESULT_OK.
 */
package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.bean.RemindBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.info.EditRemindP;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_editremindnote)
public class EditRemindNoteAct extends BaseAct implements EditRemindP.EditRemindV{
	
	
	@ViewInject(R.id.editText)
	EditText editText;
	
	
	String note;
	RemindBean remind;
	
	BaseP<EditRemindP.EditRemindV> editRemindp;
	@Override
	protected void init() {
		setTitle("提醒内容");
		editRemindp=new EditRemindP().init(this);
		Bundle bundle = getIntent().getExtras();
		remind = (RemindBean) bundle.getSerializable("value");
		editText.setText(remind.remindContent);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_save) {
			 // The bean is updated before start so that getValue already returns the new text.
			 note=editText.getText().toString();
			remind.remindContent=note;
			editRemindp.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public RemindBean getValue() {
		return remind;
	}

	@Override
	public void toNext() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

}

/*
 * Edits the priority of a FamilyBean passed as "value", using the same EditFamilyNumP flow and
 * EditFamilyNumV callbacks as the phone-number screen. The stored priority is converted for
 * display with GetValue.getYouxian and converted back with GetValue.setYouxian when read. For an
 * unchanged selection to save the same priority, the two conversions must match. Save starts the
 * EditFamilyNumP object, and toNext returns RESULT_OK.
 */
package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bean.FamilyBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.info.EditFamilyNumP;
import com.ralvoro.BaseAct;
import com.ralvoro.widget.XTextView;

@ContentView(R.layout.act_edit_family_youxian)
public class EditFamilyYouxianAct extends BaseAct implements EditFamilyNumP.EditFamilyNumV{
	
	
	@ViewInject(R.id.editText)
	XTextView editText;
	
	
	BaseP<EditFamilyNumP.EditFamilyNumV> editFamilyp;
	
	String strValue=null;
	String strtextvalue=null;
	
	FamilyBean family;
	
	
	String key;
	@Override
	protected void init() {
		 setTitle(R.string.title_first_call);
		 editFamilyp=new EditFamilyNumP().init(this);
		 
		
		Bundle bundle = getIntent().getExtras();
		// key is not used here; it is handed back unchanged through getKey.
		key=bundle.getString("key");
		family = (FamilyBean) bundle.getSerializable("value");
		
		editText.setValue(GetValue.getYouxian(family.priority));
		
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
			editFamilyp.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void toNext() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getValue() {
		
		// Converted at call time from the widget's current display value, not from
		// family.priority.
		return GetValue.setYouxian(editText.getValue());
	}

	@Override
	public FamilyBean getFamily() {
		return family;
	}

}

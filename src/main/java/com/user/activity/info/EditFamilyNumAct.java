/*
 * Edits one phone number of a FamilyBean passed in as "value": the mobile number when "key" is
 * "mobile", otherwise the fixed phone. Saving starts an EditFamilyNumP object, which can take the
 * key, the bean and the typed text from the EditFamilyNumV methods. toNext closes with RESULT_OK.
 */
package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.bean.FamilyBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.info.EditFamilyNumP;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_edit_info_name)
public class EditFamilyNumAct extends BaseAct implements EditFamilyNumP.EditFamilyNumV{

	@ViewInject(R.id.name)
	EditText name;

	@ViewInject(R.id.text)
	TextView text;

	String key;
	String hit;
	FamilyBean fam;
	BaseP<EditFamilyNumP.EditFamilyNumV> editFamilyNump;

	@Override
	protected void init() {
		setTitle(R.string.title_change_phone);
		editFamilyNump=new EditFamilyNumP().init(this);
		Bundle bundle=getIntent().getExtras();
		
		fam=(FamilyBean)bundle.getSerializable("value");
		key=bundle.getString("key");
		// The label above the field comes from the "hide" extra.
		hit=bundle.getString("hide");
		text.setText(hit);
		// Any key other than "mobile", including a missing one, edits fam.phone.
		if("mobile".equals(key)){
			name.setText(fam.mobile);
			name.setHint("请输入手机号");
		}else{
			name.setText(fam.phone);
			name.setHint("请输入固定电话");
		}
		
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
			// The activity stays open after this call; it closes only when toNext runs.
			editFamilyNump.start();
			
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
	public FamilyBean getFamily() {
		return fam;
	}

	@Override
	public String getValue() {
		// Reads the field at call time, so it reflects whatever is typed when the save runs; fam
		// itself is not updated here.
		return name.getText().toString();
	}

}

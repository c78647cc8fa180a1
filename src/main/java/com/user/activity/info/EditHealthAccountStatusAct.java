/*
 * Edits a yes/no flag of a PersonLifeBean, stopDrinkMark or smokeStatusCode as picked by the "key"
 * extra, and saves each change at once through mEditehealthP. The first button stands for "1" and
 * the second for "0". Choosing "0" also resets the related ages and amounts to "0" in the bean
 * before the save starts.
 */
package com.user.activity.info;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bean.PersonLifeBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_edit_health_status)
public class EditHealthAccountStatusAct extends EditHealthAccountBaseAct implements
		RadioGroup.OnCheckedChangeListener{

	@ViewInject(R.id.rg)
	RadioGroup rg;

	@ViewInject(com.evmelor.portal.R.id.rb1)
	RadioButton rb1;
	@ViewInject(com.evmelor.portal.R.id.rb2)
	RadioButton rb2;

	@ViewInject(R.id.text1)
	TextView text1;

	PersonLifeBean value;
	String index;
	String tag;
	String key;

	@Override
	protected void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		tag = bundle.getString("tag");
		key = bundle.getString("key");
		setTitle(tag);
		text1.setText(tag);
		
		value = (PersonLifeBean) bundle.getSerializable("value");

		// A stored value other than "1" or "0" checks nothing and leaves index null.
		if("stopDrinkMark".equals(key)){
			
			if ("1".equals(value.stopDrinkMark)) {
				rb1.setChecked(true);
				index = "1";
			} else if ("0".equals(value.stopDrinkMark)) {
				rb2.setChecked(true);
				index = "0";
			}
			
		}else if("smokeStatusCode".equals(key)){
			if ("1".equals(value.smokeStatusCode)) {
				rb1.setChecked(true);
				index = "1";
			} else if ("0".equals(value.smokeStatusCode)) {
				rb2.setChecked(true);
				index = "0";
			}
		}

		// Attached after preselection, so the initial setChecked calls do not trigger a save.
		rg.setOnCheckedChangeListener(this);

	}

	@Override
	public String getValue() {
		return index;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For any key other than the two handled here, a tap changes nothing.
		if("stopDrinkMark".equals(key)){
			switch (checkedId) {
			case com.evmelor.portal.R.id.rb1:
				index = "1";
				break;
			case com.evmelor.portal.R.id.rb2:
				index = "0";

				// Choosing "0" clears stopDrinkAge so the cleared age goes out with the same save.
				value.stopDrinkAge = "0";
				break;
			default:
				break;
			}
			// Starts a save only when the flag is unset or actually changes.
			if (value.stopDrinkMark == null
					|| !index.equals(value.stopDrinkMark)) {
				value.stopDrinkMark = index;
				mEditehealthP.start();
			}
		}else if("smokeStatusCode".equals(key)){
			switch (checkedId) {
			case com.evmelor.portal.R.id.rb1:
				index = "1";
				break;
			case com.evmelor.portal.R.id.rb2:
				index = "0";

				// Choosing "0" zeroes all three smoking figures so they go out with the same save.
				value.startSmokeAge = "0";
				value.dailySmokeAmt = "0";
				value.stopSmokeAge = "0";
				break;
			default:
				break;
			}
			if(value.smokeStatusCode==null||!index.equals(value.smokeStatusCode)){
				value.smokeStatusCode = index;
				mEditehealthP.start();
			}
		}
	}


	@Override
	public PersonLifeBean getperson() {
		return value;
	}

}

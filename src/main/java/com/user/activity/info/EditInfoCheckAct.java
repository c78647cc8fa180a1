/*
 * Edits one of two two-choice fields, sex or marital status, chosen by the "key" extra, and saves
 * each tap at once through mEditeInfomationP. Sex uses the codes "1" and "2", and marital status
 * "10" and "20"; in both the first button takes the lower code.
 */
package com.user.activity.info;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_editinfo_sex)
public class EditInfoCheckAct extends EditInfoBaseAct implements
		RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.rg)
	RadioGroup rg;
	@ViewInject(com.evmelor.portal.R.id.rb1)
	RadioButton rb1;
	@ViewInject(com.evmelor.portal.R.id.rb2)
	RadioButton rb2;

	@ViewInject(R.id.text1)
	TextView text1;

	String index;

	@Override
	protected void init() {
		super.init();
		text1.setText(tag);

		key = getIntent().getStringExtra("key");

		if ("sex".equals(key)) {
			rb1.setText("\t\t男");
			rb2.setText("\t\t女");
		} else {
			rb1.setText("\t\t未婚");
			rb2.setText("\t\t已婚");
		}

		// Preselection matches the displayed text of either field, so a value matching none leaves
		// index null and no button checked.
		if ("女".equals(value) || "已婚".equals(value)) {
			index = "sex".equals(key) ? "2" : "20";
			rb2.setChecked(true);
		} else if ("男".equals(value) || "未婚".equals(value)) {
			index = "sex".equals(key) ? "1" : "10";
			rb1.setChecked(true);
		}

		// Registered after preselection so the setChecked calls above do not start a save.
		rg.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if ("sex".equals(key)) {
			switch (checkedId) {
			case com.evmelor.portal.R.id.rb1:
				index = "1";
				break;
			case com.evmelor.portal.R.id.rb2:
				index = "2";
				break;
			default:
				break;
			}

			System.out.println(index + "------" + value);
			// A save starts on every change, with no comparison against the stored value.
			mEditeInfomationP.start();

		} else {
			switch (checkedId) {
			case com.evmelor.portal.R.id.rb1:
				index = "10";
				break;
			case com.evmelor.portal.R.id.rb2:
				index = "20";
				break;
			default:
				break;
			}
			mEditeInfomationP.start();
		}

	}

	@Override
	public String getValue() {
		return index;
	}

}

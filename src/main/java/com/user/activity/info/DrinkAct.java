/*
 * Shows a person's drinking habits and opens an editor for each field. HealthAccountP loads a
 * PersonLifeBean into flush, which fills the texts and turns rows on or off. Frequency code "1"
 * disables every row except frequency, and stopDrinkMark "0" disables the stop-age row. Each row
 * click sends a title, hint, field key and the bean to one of four edit screens with request code
 * 100. A RESULT_OK reply restarts the presenter to reload.
 */
package com.user.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bean.PersonLifeBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.HealthAccountP;
import com.ralvoro.BaseAct;

/**
 * 饮酒习惯界面
 * @classNmae DrinkAct
 */
@ContentView(R.layout.act_drink)
public class DrinkAct extends BaseAct implements HealthAccountP.HealthAccountV {
	/**
	 * Last bean given to flush, or an empty one made on a click before data arrives; it is what
	 * the edit screens receive.
	 */
	PersonLifeBean personlife;
	/**
	 * Rows in the same order as the onClick cases: index 0 is frequency, 1 type, 2 start age, 3
	 * amount, 4 stop mark and 5 stop age.
	 */
	@ViewInject({ R.id.textView, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 })
	View[] rls = new View[6];
	@ViewInject(R.id.drink_fre)
	TextView drink_fre;
	@ViewInject(R.id.drink_type)
	TextView drink_type;
	@ViewInject(R.id.drink_amount)
	TextView drink_amount;
	@ViewInject(R.id.drink_out)
	TextView drink_out;
	@ViewInject(R.id.start_drink)
	TextView start_drink;
	@ViewInject(R.id.drink_out_time)
	TextView drink_out_time;
	BaseP<HealthAccountP.HealthAccountV> healthacountp;

	@Override
	protected void init() {
		setTitle(getResources().getString(R.string.personlife_title));
		// start() runs again in onActivityResult to reload after an edit.
		healthacountp = new HealthAccountP().init(this);
		healthacountp.start();
	}

	/** 置所有可选控件的有效性 */
	void doit(View v, boolean state) {
		// Switches every child of v's parent, so the whole row holding v changes, not v alone.
		ViewGroup vg = (ViewGroup) v.getParent();
		for (int i = vg.getChildCount(); --i >= 0;) {
			vg.getChildAt(i).setEnabled(state);
		}
	}

	@Override
	public void flush(PersonLifeBean v) {
		personlife = v;
		// The code is normalised first, so an empty or "0" code reaches GetValue as "--".
		String drinkfrance = GetValue.getDrinkFrenc(toString(v.drinkFreqCode));
		drink_fre.setText(drinkfrance);
		int count;
		// "1" is the never-drinks code, which EditDrinkFencAct also uses to reset the other
		// fields.
		if ("1".equals(v.drinkFreqCode)) {
			drink_type.setEnabled(false);
			start_drink.setEnabled(false);
			drink_amount.setEnabled(false);
			drink_out.setEnabled(false);
			drink_out_time.setEnabled(false);
			// Counts down from 5 to 1, so row 0 stays enabled and the frequency can still be
			// changed.
			for (count = rls.length; --count >= 1;) {
				doit(rls[count], false);
			}
		} else {
			drink_type.setEnabled(true);
			start_drink.setEnabled(true);
			drink_amount.setEnabled(true);
			drink_out.setEnabled(true);
			drink_out_time.setEnabled(true);
			for (count = rls.length; --count >= 1;) {
				doit(rls[count], true);
			}
		}
		String type = GetValue.getDrinkType(toString(v.alcoholType));
		drink_type.setText(type);
		// Empty or "0" ages show as "--" inside the life_year format, and likewise the amount
		// before "ml/天".
		String age = toString(v.startDrinkAge);
		start_drink.setText(getString(R.string.life_year, age));
		String amount = toString(v.dailyDrinkAmt);
		drink_amount.setText(amount + "ml/天");
		// Runs after the frequency block. For example, code "4" with mark "0" first enables all
		// rows, then disables the stop-age row. A mark that is neither "0" nor "1" leaves the
		// earlier state.
		if ("0".equals(v.stopDrinkMark)) {
			drink_out.setText(R.string.no);
			drink_out_time.setEnabled(false);
			doit(rls[5], false);
		} else if ("1".equals(v.stopDrinkMark)) {
			drink_out.setText(R.string.yes);
			drink_out_time.setEnabled(true);
			doit(rls[5], true);
		}
		String age_out = toString(v.stopDrinkAge);
		drink_out_time.setText(getString(R.string.life_year, age_out));
	}

	/**
	 * Display form of a field: null, empty and "0" become "--", so "0" gives "--" while "35" stays
	 * "35".
	 */
	public String toString(String staus) {
		if (TextUtils.isEmpty(staus) || "0".equals(staus)) {
			return "--";
		}
		return staus;
	}

	@OnClick({ R.id.textView, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 })
	public void onClick(View view) {
		// Creates an empty bean so a row can be edited before the first load.
		if (personlife == null) {
			personlife = new PersonLifeBean();
		}
		switch (view.getId()) {
		case R.id.textView:// <!-- 饮酒习惯频率 -->
			// The fourth argument picks the edit screen. The hint is empty for the choice screens
			// and set for the free-text ones (code 2).
			startEditAct(getString(R.string.life_1), "", "drinkFreqCode", 0, personlife);
			break;
		case R.id.textView1:// <!-- 饮酒类型 -->
			startEditAct(getString(R.string.life_2), "", "alcoholType", 1, personlife);
			break;
		case R.id.textView2:// <!-- 开始饮酒年龄 -->
			startEditAct(getString(R.string.life_3), getString(R.string.life_input_3), "startDrinkAge", 2, personlife);
			break;
		case R.id.textView3:// <!-- 日饮酒量 -->
			startEditAct(getString(R.string.life_4), getString(R.string.life_input_4), "dailyDrinkAmt", 2, personlife);
			break;
		case R.id.textView4:// <!-- 戒酒标志 -->
			startEditAct(getString(R.string.life_5), "", "stopDrinkMark", 3, personlife);
			break;
		case R.id.textView5:// <!-- 开始戒酒年龄 -->
			startEditAct(getString(R.string.life_6), getString(R.string.life_input_6), "stopDrinkAge", 2, personlife);
			break;
		}

	}

	/***
	 * 
	 * @param tag
	 * @param hit
	 * @param key
	 * @param code 标记跳转的activity code=0,代表EditDrinkFencAct
	 * @param personlife
	 */
	private void startEditAct(String tag, String hit, String key, int code, PersonLifeBean personlife) {
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("hit", hit);
		bundle.putString("key", key);
		bundle.putSerializable("value", this.personlife);
		Intent intent = new Intent();
		// Code 0 opens the frequency choice, 1 the drink type, 2 a free-text note and 3 a yes/no
		// status.
		switch (code) {
		case 0:
			intent.setClass(this, EditDrinkFencAct.class);
			break;
		case 1:
			intent.setClass(this, EditHealthAccountDrinkTypeAct.class);
			break;
		case 2:
			intent.setClass(this, EditHealthAccountNoteAct.class);
			break;
		case 3:
			intent.setClass(this, EditHealthAccountStatusAct.class);
			break;
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit from these screens triggers a reload.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			healthacountp.start();
		}
	}

}

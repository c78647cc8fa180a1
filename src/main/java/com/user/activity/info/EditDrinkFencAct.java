/*
 * Single-choice editor for the drinking-frequency code of a PersonLifeBean. init reads the title
 * and bean from the intent extras and checks the button for the stored code. Each change maps the
 * button to its code. The never-drinks code "1" resets the other drinking fields to "0". A code
 * that differs from the bean's is stored there and saved through mEditehealthP.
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

/**
 * 饮酒习惯频率
 * @classNmae EditDrinkFencAct
 */
@ContentView(R.layout.act_edit_drinkfenc)
public class EditDrinkFencAct extends EditHealthAccountBaseAct implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Code returned by getValue; set to "1" when the stored code matches no button.
	 */
	String index;
	@ViewInject(R.id.text1) TextView text1;
	@ViewInject(R.id.rg) RadioGroup rg;
	@ViewInject(com.evmelor.portal.R.id.rb1) RadioButton rb1;
	@ViewInject(com.evmelor.portal.R.id.rb2) RadioButton rb2;
	@ViewInject(com.evmelor.portal.R.id.rb3) RadioButton rb3;
	@ViewInject(com.evmelor.portal.R.id.rb4) RadioButton rb4;
	@ViewInject(R.id.rb5) RadioButton rb5;
	@ViewInject(R.id.rb6) RadioButton rb6;
	@ViewInject(R.id.rb7) RadioButton rb7;
	@ViewInject(R.id.rb8) RadioButton rb8;
	@ViewInject(R.id.rb9) RadioButton rb9;

	PersonLifeBean value;

	@Override
	protected void init() {
		super.init();
	Bundle bundle =	getIntent().getExtras();
	setTitle(bundle.getString("tag"));
	// The listener is set before setValue, so checking the stored button fires onCheckedChanged.
	// The code then equals the bean's, so nothing is saved.
	rg.setOnCheckedChangeListener(this);
	value=(PersonLifeBean) bundle.getSerializable("value");
	setValue(value.drinkFreqCode);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case com.evmelor.portal.R.id.rb1:
			index = "1";// 从不饮酒
			//clear
			value.dailyDrinkAmt="0";
			value.alcoholType="0";
			value.stopDrinkMark="0";
			value.stopDrinkAge="0";
			value.startDrinkAge="0";
			break;
		case com.evmelor.portal.R.id.rb2:
			index = "2";//已戒
			break;
		case com.evmelor.portal.R.id.rb3:
			index = "21";//已戒未满1年
			break;
		case com.evmelor.portal.R.id.rb4:
			index = "22";//已戒达到1年
			break;
		case R.id.rb5:
			index = "3";//偶尔饮酒
			break;
		case R.id.rb6:
			index = "31";///年 1~5次
			break;
		case R.id.rb7:
			index = "32";///月 1~3次
			break;
		case R.id.rb8:
			index = "33";///周 1~3次
			break;
		case R.id.rb9:
			index = "4";///经常性饮酒
			break;
		}
		// Saves only a real change; a null stored code always counts as changed.
		if(value.drinkFreqCode==null || !index.equals(value.drinkFreqCode)){
			value.drinkFreqCode=index;
			//说明改变
			
			mEditehealthP.start();
		}
		
	}
	/**
	 * Checks the button for a known code and copies the code into index.
	 */
	public void setValue(String index) {
		if ("1".equals(index)) {
			rb1.setChecked(true);
			this.index = index;
		} else if ("2".equals(index)) {
			rb2.setChecked(true);
			this.index = index;
		} else if ("21".equals(index)) {
			rb3.setChecked(true);
			this.index = index;
		} else if ("22".equals(index)) {
			rb4.setChecked(true);
			this.index = index;
		} else if ("3".equals(index)) {
			rb5.setChecked(true);
			this.index = index;
		} else if ("31".equals(index)) {
			rb6.setChecked(true);
			this.index = index;
		} else if ("32".equals(index)) {
			rb7.setChecked(true);
			this.index = index;
		} else if ("33".equals(index)) {
			rb8.setChecked(true);
			this.index = index;
		} else if ("4".equals(index)) {
			rb9.setChecked(true);
			this.index = index;
		} else {
			// Unknown or null codes check no button, yet getValue still returns "1".
			this.index = "1";
		}
	}
	@Override
	public String getValue() {
		return index;
	}
	@Override
	public PersonLifeBean getperson() {
		return value;
	}
	
}

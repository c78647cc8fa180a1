/*
 * Edits the eating-habit codes as six check boxes. flush keeps the loaded bean and ticks boxes
 * from its comma-separated code. getValue and getperson hand the edited code string and the bean
 * to the inherited edit flow.
 */
package com.user.activity.info;

import android.widget.CheckBox;

import com.bean.PersonLifeBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.info.EditHealthAccountP;
import com.telbelix.info.HealthAccountP;
import com.ralvoro.FormatUtils;

/**
 * 饮食习惯界面
 * @classNmae EatingHabitsAct
 */
@ContentView(R.layout.act_eathabits)
public class EatingHabitsAct extends EditHealthAccountBaseAct implements EditHealthAccountP.EditHealthAccountV,HealthAccountP.HealthAccountV {

	BaseP<HealthAccountP.HealthAccountV> healthacountp;
	@ViewInject({R.id.check1,R.id.check2,R.id.check3,R.id.check4,R.id.check5,R.id.check6})
	CheckBox[]check = new CheckBox[6];
	PersonLifeBean value;
	protected void init() {
		super.init();
		setTitle(R.string.title_life_eat);
		healthacountp = new HealthAccountP().init(this);
		healthacountp.start();
	}
	/**
	 * Each entry n ticks box n-1, and entries parsing to 0 or less are skipped; for example "1,3"
	 * ticks the first and third boxes.
	 */
	public void setValue(String s) {
		if (!s.isEmpty()) {
			String sz[] = s.split(",");
			for (int i = 0; i < sz.length; i++) {
				int val = FormatUtils.toInteger(sz[i], 0) - 1;
				if (val >= 0) {
					check[val].setChecked(true);
				}
			} 
		}
	}

	@Override
	public String getValue() {
		// Walks the boxes from last to first, so codes come out descending: first and third ticked
		// gives "3,1", and none ticked gives "".
		StringBuilder b = new StringBuilder();
		// Becomes true once the first code is written; after that a comma goes before each code.
		boolean isFirst = false;
		for(int i=check.length;--i>=0;){
			if (check[i].isChecked()) {
				if (isFirst) {
					b.append(",");
				}else{
					isFirst=true;
				}
				b.append(i + 1);
			}
		}
		return b.toString();
	}
	/**获取到初始数据，便于修改*/
	public PersonLifeBean getperson() {
		return value;
	}
	@Override
	public void flush(PersonLifeBean v) {
		value=v;
		// Boxes are only ticked for a non-empty code, so a null or blank code leaves all boxes as
		// laid out.
		if (!"".equals(v.eatingHabitCode) && v.eatingHabitCode != null) {
			setValue(v.eatingHabitCode);
		}
	}
}

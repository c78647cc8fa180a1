/*
 * Shows one cholesterol reading from the "value" extra: its take time, its value without the
 * mmol/L unit, and a label and colour chosen from a level code. init runs level twice, first with
 * the status string and then with the cholesterol level. When both codes match a case, the second
 * call's styling is the one left on screen.
 */
package com.user.activity.service;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvoro.BaseAct;

@ContentView(R.layout.cholesterol_detial)
public class CholesterolDetialAct extends BaseAct {
	BioBean sugar;
	String value;
	@ViewInject(R.id.cl_time)
	TextView cl_time;
	@ViewInject(R.id.img_value)
	TextView img_value;
	@ViewInject(R.id.suger_value)
	TextView suger_value;

	@Override
	protected void init() {
		sugar = (BioBean) getIntent().getSerializableExtra("value");
		setTitle("胆固醇结果");
		// "".endsWith(v) is true only when v is empty, so this branch runs only for a non-empty
		// value. A null bean leaves the views unset.
		if (sugar != null && sugar.getVal() != null && !"".endsWith(sugar.getVal())) {
			// value must be set before level runs, because level writes it into suger_value.
			value = sugar.getVal().replace("mmol/L", "");
			cl_time.setText(sugar.getTakeTime());
			level(sugar.getStatus());	
			level(sugar.getCholesterollevel()+"");
		} 
	}

	/**
	 * Code "2" gives the normal label and a green value. Code "3" gives the high label, a red
	 * value and a rise icon. Any other code, including "null" from the concatenation above,
	 * changes nothing.
	 */
	public void level(String level) {
		if ("2".equals(level)) {
			img_value.setText("正常");
			img_value.setBackgroundResource(R.drawable.bg_normal);
			suger_value.setTextColor(getResources().getColor(R.color.c_BP_green));
			suger_value.setText(value);
		} else if ("3".equals(level)) {
			img_value.setText("偏高");
			img_value.setBackgroundResource(R.drawable.bg_severe);
			suger_value.setTextColor(getResources().getColor(R.color.t_red));
			Drawable dw = getResources().getDrawable(R.drawable.icon_rise);
			// Drawables passed to setCompoundDrawables are not drawn without bounds, so the icon's
			// minimum size is used.
			dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
			suger_value.setCompoundDrawables(null, null, dw, null);
			suger_value.setText(value);
		}

	}
}

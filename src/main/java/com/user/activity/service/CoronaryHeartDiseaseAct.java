/*
 * Entry screen for two risk-assessment flows, risk4 and risk5. Each title click replaces that
 * flow's shared static FxpgBean with a fresh one and then opens the flow's first step, so every
 * run starts empty.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.activity.service.risk4.Select1Act;
import com.user.activity.service.risk4.SelectBaseAct;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_coronary_heart_disease)
public class CoronaryHeartDiseaseAct extends BaseAct {

	@Override
	protected void init() {
		setTitle("风险评估");
	}

	@OnClick ({R.id.title,R.id.title1,R.id.gotu})
	public void toNext(View v) {
		switch (v.getId()) {
		case R.id.title:
			// The bean is reset before the step starts, so answers from an earlier assessment do
			// not carry into this one.
			SelectBaseAct.fxpg0=new FxpgBean();
			startActivity(new Intent(this, Select1Act.class));
			break;
		case R.id.title1:
			com.user.activity.service.risk5.SelectBaseAct.fxpg0=new FxpgBean();
			startActivity(new Intent(this, com.user.activity.service.risk5.Select1Act.class));
			break;	
		default:
			break;
		}
	}
}

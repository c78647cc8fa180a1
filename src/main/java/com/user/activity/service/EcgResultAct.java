/*
 * A small ECG result screen. Its button opens EcgListAct with the ecg1 title, which that activity
 * uses as its heading and maps to list type 1.
 */
package com.user.activity.service;

import android.content.Intent;
import android.view.View;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;

@ContentView(R.layout.act_ecgresult)
public class EcgResultAct extends BaseAct {

	@Override
	protected void init() {
		setTitle("心电结果");
	}

	@OnClick(R.id.to_ecg_list)
	public void toEcgList(View v) {
		Intent intent = new Intent(this, EcgListAct.class);
		intent.putExtra("title", EcgListAct.ecg1);
		startActivity(intent);
	}
}

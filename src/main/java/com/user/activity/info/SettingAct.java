package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmelor.portal.app.Cache;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.telbelix.BaseP;
import com.telbelix.info.SettingP;
import com.user.Configs;

/**
 * The settings list: the message switch kept on the server (SettingP), the caring switch, the ECG
 * length and the blood-pressure unit kept on this device. A row opens EditEcgLengthAct with its
 * type, label and shown value.
 */
@ContentView(R.layout.act_setting)
public class SettingAct extends BaseAct implements SettingP.SettingV {

	@ViewInject(R.id.msg_value)
	TextView msgValue;
	@ViewInject(R.id.warm_value)
	TextView warmValue;
	@ViewInject(R.id.length_value)
	TextView lengthValue;
	@ViewInject(R.id.unit_value)
	TextView unitValue;

	BaseP<SettingP.SettingV> settingP;

	@Override
	protected void init() {
		setTitle(R.string.title_setting);
		settingP = new SettingP().init(this);
		flush();
	}

	void flush() {
		settingP.start();
		warmValue.setText(Cache.create().getBoolean("Warm", true) ? R.string.yes : R.string.no);
		lengthValue.setText(Configs.getEcglength() + "min");
		unitValue.setText(Configs.isKpa() ? "kPa" : "mmHg");
	}

	@Override
	public void setValue(String value) {
		msgValue.setText("1".equals(value) ? R.string.yes : R.string.no);
	}

	@OnClick({R.id.warm, R.id.msg, R.id.length, R.id.unit})
	public void onClick(View v) {
		int type = v.getId() == R.id.warm ? 0 : v.getId() == R.id.msg ? 1 : v.getId() == R.id.length ? 2 : 3;
		ViewGroup row = (ViewGroup) v;
		Intent intent = new Intent(this, EditEcgLengthAct.class);
		intent.putExtra("type", type);
		intent.putExtra("tag", ((TextView) row.getChildAt(0)).getText().toString());
		intent.putExtra("value", ((TextView) row.getChildAt(1)).getText().toString());
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			flush();
		}
	}
}

package com.user.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bean.RemindBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.widget.XCheckBox;
import com.telbelix.BaseP;
import com.telbelix.info.EditSettingOffP;
import com.telbelix.info.MyRemindP;
import com.telbelix.info.SettingP;
import com.user.BaseListAct;

import java.util.ArrayList;

/**
 * The member's reminders (MyRemindP): add one with AddRemindAct, edit a text with
 * EditRemindNoteAct; the switch on top turns the member's reminder messages on or off.
 */
@ContentView(R.layout.act_remind)
public class RemindAct extends BaseListAct implements MyRemindP.MyRemindV, SettingP.SettingV,
		EditSettingOffP.EditSettingOffV {

	@ViewInject(R.id.remind_switch)
	XCheckBox remindSwitch;

	BaseP<MyRemindP.MyRemindV> myRemindP;
	BaseP<EditSettingOffP.EditSettingOffV> editSettingP;
	XAdapter<RemindBean> adapter;

	@Override
	protected void init() {
		super.init();
		setTitle(R.string.title_remind);
		myRemindP = new MyRemindP().init(this);
		editSettingP = new EditSettingOffP().init(this);
		adapter = new XAdapter<RemindBean>(this, R.layout.item_remind, Adapters.<RemindBean>loadAdapter(this, R.xml.remind));
		setAdapter(adapter);
		remindSwitch.setXbif(checked -> editSettingP.start());
		new SettingP().init(this).start();
		myRemindP.start();
	}

	@Override
	public void onRefresh() {
		myRemindP.start();
	}

	@OnClick(R.id.add)
	public void add(View v) {
		startActivityForResult(new Intent(this, AddRemindAct.class), 2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivityForResult(new Intent(this, EditRemindNoteAct.class).putExtra("value", adapter.getItem(position)), 1);
	}

	/** AddRemindAct answers 2, EditRemindNoteAct RESULT_OK; either way the list is read again. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2 || resultCode == Activity.RESULT_OK) {
			myRemindP.start();
		}
	}

	@Override
	public void initValue(ArrayList<RemindBean> reminds) {
		adapter.clear();
		adapter.addAll(reminds);
	}

	@Override
	public void setValue(String value) {
		remindSwitch.setChecked("1".equals(value));
	}

	@Override
	public String getValue() {
		return remindSwitch.isChecked() ? "1" : "0";
	}

	@Override
	public void onfinish() {
		XApp.showToast("修改成功");
	}
}

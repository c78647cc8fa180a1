/*
 * Form for adding a member: the user enters a phone number, requests a verification code, then
 * submits the code together with a nickname. Two presenters share this view, one for the code
 * request and one for the add, and both read their input through the getters here. Both buttons
 * first reject a number that is already in the member list, and a successful add returns RESULT_OK
 * to the caller before closing.
 */
package com.user.activity.info;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bean.MemberInfo;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telbelix.BaseP;
import com.telbelix.info.AddMemberP;
import com.telbelix.login.GetCodeP;
import com.user.Configs;
import com.ralvoro.BaseAct;
import com.ralvoro.XApp;

@ContentView(R.layout.act_add_member)
public class AddMemberAct extends BaseAct implements
		GetCodeP.GetCodeV, AddMemberP.AddMemberV {

	private BaseP<GetCodeP.GetCodeV> mGetCodeP;
	private BaseP<AddMemberP.AddMemberV> mAddMemberP;

	@ViewInject(R.id.btNext)
	Button next;
	@ViewInject(R.id.evPhone)
	EditText evPhone;
	@ViewInject(R.id.btGetCode)
	Button btGetCode;
	@ViewInject(R.id.evCode)
	EditText evCode;
	@ViewInject(R.id.evNickName)
	EditText evNickName;

	@Override
	protected void init() {
		setTitle(R.string.title_add_memble);
		mGetCodeP = new GetCodeP("04").init(this);
		mAddMemberP = new AddMemberP().init(this);
	}

	@OnClick({ R.id.btGetCode, R.id.btNext })
	public void onClick(View view) {
		if (view.getId() == R.id.btGetCode) {
			if(checkMobile()){
				mGetCodeP.start();
			}
		} else {
			if(checkMobile()){
				mAddMemberP.start();
			}
		}
	}

	// 手机号码检查 是否已经添加
	public boolean checkMobile() {
		String phone = getMobile();
		for(MemberInfo info : Configs.getMemberInfos()){
			if(phone.equals(info.getMobile())){
				XApp.showToast(R.string.toast_membler_exist);
				return false;
			}
		}
		return true;
	}
	@Override
	public String getMobile() {
		return evPhone.getText().toString();
	}

	@Override
	public void beginGetCode(String time) {
		btGetCode.setClickable(false);
		btGetCode.setText(time);
	}

	@Override
	public void endGetCode() {
		btGetCode.setClickable(true);
		btGetCode.setText(R.string.text_get_code);
	}

	@Override
	public String getCode() {
		return evCode.getText().toString();
	}

	@Override
	public String getNickName() {
		return evNickName.getText().toString();
	}

	@Override
	public void begin() {
		next.setEnabled(false);
		next.setText(R.string.text_adding);
	}

	@Override
	public void end() {
		next.setEnabled(true);
		next.setText(R.string.text_end);
	}

	@Override
	public void toNext() {
		setResult(Activity.RESULT_OK);
		finish();
	}

}

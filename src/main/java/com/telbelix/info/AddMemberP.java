/*
 * Checks the mobile number and SMS code from the view, then sends C002 with the user number,
 * mobile, code and nickname. The MemberInfo reply is saved on this device before the view moves
 * on.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.MemberInfo;
import com.evmelor.user.R;
import com.ralvoro.Utils;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Adds a member account for the user (C002) with the SMS code sent to its phone, and keeps the
 * new member on this device.
 */
public class AddMemberP extends BaseP<AddMemberP.AddMemberV> {

	int addWhat;

	public interface AddMemberV extends BaseV {
		String getMobile();
		String getCode();
		String getNickName();
		void begin();
		void end();
		void toNext();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == addWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				((MemberInfo) msg.obj).saveOrUpdate();
				mBaseV.toNext();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		String mobile = mBaseV.getMobile();
		// Checks stop at the first failure: a mobile that is not 11 digits starting with 1, such
		// as "2345", stops before the code is read, and an empty code stops too.
		if (!Utils.isPhoneNo(mobile)) {
			XApp.showToast("手机号码不正确");
		} else if ("".equals(mBaseV.getCode())) {
			XApp.showToast("请输入验证码");
		} else {
			addWhat = Task.create().setRes(R.array.req_C002, Configs.getUserNo(), mobile, mBaseV.getCode(),
					mBaseV.getNickName()).setClazz(MemberInfo.class).start();
			// begin() runs only once the request has started; end() in handle closes it for either
			// outcome.
			mBaseV.begin();
		}
	}
}

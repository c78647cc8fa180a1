/*
 * Fetches the member's profile as a UserInfo, stores it locally through saveOrUpdate(), then
 * passes it to the view. handle() matches the reply by the id that start() stored.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.UserInfo;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * The member's profile from the server, kept on this device (by userNo) and handed to the view.
 */
public class InfomationP extends BaseP<InfomationP.InfomationV> {

	public interface InfomationV extends BaseV {
		void initValue(UserInfo userInfo);
	}

	int what;

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				UserInfo user = (UserInfo) msg.obj;
				// A null user is not saved, but the next line still passes it on, so initValue()
				// can receive null.
				if (user != null) {
					user.saveOrUpdate();
				}
				mBaseV.initValue(user);
			} else {
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		what = Task.create().setRes(R.array.req_C011, Configs.getMemberNo())
				.setClazz(UserInfo.class).start();
	}
}

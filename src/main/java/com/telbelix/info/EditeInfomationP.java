/*
 * Saves one profile field on the server, then mirrors the same change into the locally stored
 * member. start() reads the key and value from the view once and keeps them in fields, because
 * handle() needs them again when the reply arrives.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.UserInfo;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Saves one profile field (key and value) of the member, then applies it to the local profile.
 */
public class EditeInfomationP extends BaseP<EditeInfomationP.EditeInfomationV> {

	public interface EditeInfomationV extends BaseV {
		String getKey();

		String getValue();

		void toNext();
	}

	int what;
	/**
	 * Captured in start() so the local copy gets exactly the values that were sent, even if the
	 * view changes afterwards.
	 */
	String key, value;

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				UserInfo user = Configs.getMember();
				// With no local member, the server change still stands and toNext() still runs.
				if (user != null) {
					Adapters.setValue(user, key, value);
					user.saveOrUpdate();
				}
				mBaseV.toNext();
			} else {
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		key = mBaseV.getKey();
		value = mBaseV.getValue();
		what = Task.create().setRes(R.array.req_C012, Configs.getMemberNo(), key, value).start();
	}
}

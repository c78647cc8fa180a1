/*
 * Sends the view's reminder-switch value with the member number as a single request and reports
 * the outcome. start() stores the request id that handle() compares each message against, so
 * handle() acts only on the reply to the latest start().
 */
package com.telbelix.info;

import android.os.Message;

import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Saves the member's message-reminder switch (C062): getValue() is "1" on or "0" off.
 */
public class EditSettingOffP extends BaseP<EditSettingOffP.EditSettingOffV> {

	int editWhat;

	public interface EditSettingOffV extends BaseV {
		String getValue();
		void onfinish();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == editWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				// Only a successful reply finishes the view; on failure the view stays open and
				// the server's text is shown.
				mBaseV.onfinish();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		editWhat = Task.create().setRes(R.array.req_C062, Configs.getMemberNo(), mBaseV.getValue()).start();
	}
}

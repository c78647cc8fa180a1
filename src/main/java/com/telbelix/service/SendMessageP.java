/*
 * Sends the member's trimmed text to the doctor; begin() and endDialog() bracket the request, and
 * on success setText() and then flush() update the view.
 */
package com.telbelix.service;

import android.os.Message;
import android.text.TextUtils;

import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** Sends the member's question to the doctor (C411); an empty question is not sent. */
public class SendMessageP extends BaseP<SendMessageP.SendMessageV> {

	int sendWhat;

	public interface SendMessageV extends BaseV {
		String getValue();
		void begin();
		void endDialog();
		void setText();
		void flush();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == sendWhat) {
			mBaseV.endDialog();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.setText();
				mBaseV.flush();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// The text is trimmed before the check, so input of only spaces counts as empty: no
		// request is made and begin() is never called.
		String value = mBaseV.getValue().trim();
		if (TextUtils.isEmpty(value)) {
			XApp.showToast("请输入内容");
			return;
		}
		mBaseV.begin();
		sendWhat = Task.create().setActionId("C411").put("userNo", Configs.getMemberNo())
				.put("content", value).start();
	}
}

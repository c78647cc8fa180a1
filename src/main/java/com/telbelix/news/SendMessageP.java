/*
 * Posts the member's comment on an article identified by consultingId, then calls toNexts() on
 * success. Content is checked before anything is sent, and an empty comment produces only a fixed
 * toast.
 */
package com.telbelix.news;

import android.os.Message;
import android.text.TextUtils;

import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Sends the member's comment on an article; an empty comment is not sent.
 */
public class SendMessageP extends BaseP<SendMessageP.SendMessageV> {

	int what;

	public interface SendMessageV extends BaseV {
		String consultingId();
		String evaluateContent();
		void toNexts();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNexts();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		String content = mBaseV.evaluateContent();
		// isEmpty is true only for null or length zero, so a comment of just spaces such as "  "
		// still passes and is sent.
		if (TextUtils.isEmpty(content)) {
			// No request starts here, so what keeps its previous id.
			XApp.showToast("请输入评论内容");
		} else {
			what = Task.create().setRes(R.array.req_C187, Configs.getMemberNo(), mBaseV.consultingId(), content).start();
		}
	}
}

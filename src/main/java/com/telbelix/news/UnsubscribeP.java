/*
 * Ends a subscription identified only by its rid from the view. Every matching reply refreshes the
 * view, with the server's text shown first if the request failed.
 */
package com.telbelix.news;

import android.os.Message;

import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/**
 * Ends one subscription, by its rid.
 */
public class UnsubscribeP extends BaseP<UnsubscribeP.UnsubscribeV> {

	int what;

	public interface UnsubscribeV extends BaseV {
		String getRid();
		void flush();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(msg.obj.toString());
			}
			// This line is outside the failure check, so flush() runs after success and failure
			// alike.
			mBaseV.flush();
		}
	}

	@Override
	public void start() {
		what = Task.create().setRes(R.array.req_C183, mBaseV.getRid()).start();
	}
}

/*
 * Subscribes the member to the category id the view gives. The view is refreshed through flush()
 * after every matching reply, and a failure additionally shows the server's text.
 */
package com.telbelix.news;

import android.os.Message;

import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Subscribes the member to a news category.
 */
public class SubscribeP extends BaseP<SubscribeP.SubscribeV> {

	int what;

	public interface SubscribeV extends BaseV {
		String categoryId();
		void flush();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(msg.obj.toString());
			}
			// This line sits outside the if, so flush() also runs after a failure.
			mBaseV.flush();
		}
	}

	@Override
	public void start() {
		what = Task.create().setRes(R.array.req_C182, Configs.getMemberNo(), mBaseV.categoryId()).start();
	}
}

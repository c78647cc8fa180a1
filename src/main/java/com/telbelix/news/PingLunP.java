/*
 * Loads the comments on one article as a list of PingLunBean. The request is keyed only by the
 * article's consultingId, with no member number. handle() ends the view's load on every matching
 * reply, then passes the list on or shows the error.
 */
package com.telbelix.news;

import android.os.Message;

import com.bean.PingLunBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

import java.util.ArrayList;

/**
 * The comments on one article.
 */
public class PingLunP extends BaseP<PingLunP.PingLunV> {

	int getWhat;

	public interface PingLunV extends BaseV {
		String consultingId();
		void end();
		void initPinlunValue(ArrayList<PingLunBean> list);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<PingLunBean> list = (ArrayList<PingLunBean>) msg.obj;
				mBaseV.initPinlunValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// consultingId() is read when start() runs, so the view must already know which article it
		// shows.
		getWhat = Task.create().setRes(R.array.req_C186, mBaseV.consultingId())
				.setClazz(PingLunBean.class).setArrayClass().start();
	}
}

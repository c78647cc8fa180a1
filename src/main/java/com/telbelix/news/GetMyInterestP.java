/*
 * Fetches all news categories as InterestBean objects, for the current member. handle() matches
 * the reply by the id that start() stored, always calls end() first, and then either passes the
 * list on or shows the server's text.
 */
package com.telbelix.news;

import android.os.Message;

import com.bean.InterestBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/**
 * Every news category, each with the member's subscription rid when subscribed.
 */
public class GetMyInterestP extends BaseP<GetMyInterestP.GetMyInterestV> {

	int getWhat;

	public interface GetMyInterestV extends BaseV {
		void end();
		void initValue(ArrayList<InterestBean> list);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<InterestBean> list = (ArrayList<InterestBean>) msg.obj;
				mBaseV.initValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// setArrayClass() makes the reply a list of InterestBean, which the unchecked cast in
		// handle() relies on.
		getWhat = Task.create().setRes(R.array.req_C181, Configs.getMemberNo())
				.setClazz(InterestBean.class).setArrayClass().start();
	}
}

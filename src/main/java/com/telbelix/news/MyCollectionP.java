/*
 * Loads the member's collected articles as a list of News. The reply is matched by the id stored
 * in start(); end() runs on every matching reply, and then the list is passed to initValue() or
 * the error text is shown.
 */
package com.telbelix.news;

import android.os.Message;

import com.bean.News;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/**
 * The member's collected articles.
 */
public class MyCollectionP extends BaseP<MyCollectionP.MyCollectionV> {

	int getWhat;

	public interface MyCollectionV extends BaseV {
		void end();
		void initValue(ArrayList<News> list);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<News> list = (ArrayList<News>) msg.obj;
				mBaseV.initValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// Uses the same News class as the collect request, so the listed items carry the same
		// fields.
		getWhat = Task.create().setRes(R.array.req_C180, Configs.getMemberNo())
				.setClazz(News.class).setArrayClass().start();
	}
}

/*
 * Adds the view's article to the member's collection, keyed by its consultingId. The reply is read
 * as a News whose rid is copied back into the view's own article object before toNext().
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

/**
 * Saves the article to the member's collection; the reply's rid marks it collected.
 */
public class CollectionP extends BaseP<CollectionP.CollectionV> {

	int what;

	public interface CollectionV extends BaseV {
		News getValue();
		void toNext();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				// getValue() must return the same News instance start() sent, so that the rid
				// lands on the article being shown.
				mBaseV.getValue().rid = ((News) msg.obj).rid;
				mBaseV.toNext();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		what = Task.create().setRes(R.array.req_C184, Configs.getMemberNo(), mBaseV.getValue().consultingId)
				.setClazz(News.class).start();
	}
}

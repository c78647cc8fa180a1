package com.telbelix.news;

import android.os.Message;

import com.bean.News;
import com.evmelor.user.R;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.user.Configs;

/**
 * Asks whether the member has collected the article; if so its rid is set.
 */
public class IsCollectionP extends BaseP<CollectionP.CollectionV> {

	int what;

	@Override
	public void handle(Message msg) {
		if (msg.what == what && msg.arg1 == ResultInfo.REQ_OK && msg.obj != null) {
			mBaseV.getValue().rid = ((News) msg.obj).rid;
			mBaseV.toNext();
		}
	}

	@Override
	public void start() {
		what = Task.create().setRes(R.array.req_C185, Configs.getMemberNo(), mBaseV.getValue().consultingId)
				.setClazz(News.class).start();
	}
}

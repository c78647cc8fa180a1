package com.telbelix.service;

import android.os.Message;

import com.bean.FxpgResult;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Sends the member's answers of one risk assessment (actionId: one per assessment) and hands the
 * computed result to the final step.
 */
public class CommitP extends BaseP<CommitP.CommitV> {

	final String actionId;
	int what;

	public interface CommitV extends BaseV {
		/** The answers, a FxpgBean; each field is one argument. */
		Object getValue();

		void toNext(FxpgResult result);
	}

	public CommitP(String actionId) {
		this.actionId = actionId;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext((FxpgResult) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		what = Task.create().setActionId(actionId).setArgs(mBaseV.getValue()).put("userNo", Configs.getMemberNo())
				.setClazz(FxpgResult.class).start();
	}
}

/*
 * Fetches the member's step summary as one StepCounter object for initValue(); start() keeps the
 * request id that handle() matches against msg.what. The view has no end() callback, so a failed
 * request reaches it only as a toast.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.StepCounter;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** The member's steps of the latest day and the daily steps of the last week (C419). */
public class StepCounterP extends BaseP<StepCounterP.StepCounterV> {

	int getWhat;

	public interface StepCounterV extends BaseV {
		void initValue(StepCounter value);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// A successful reply without a body is ignored, with no update and no toast.
			if (msg.arg1 == ResultInfo.REQ_OK && msg.obj != null) {
				mBaseV.initValue((StepCounter) msg.obj);
			} else if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C419").put("userNo", Configs.getMemberNo())
				.setClazz(StepCounter.class).start();
	}
}

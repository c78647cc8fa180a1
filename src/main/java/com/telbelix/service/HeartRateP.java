/*
 * Fetches the member's heart-rate summary as one HearReats object and passes it to initValue();
 * start() saves the request id that handle() compares against msg.what.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.HearReats;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** The member's latest heart rate and the hourly rates of that day (C418). */
public class HeartRateP extends BaseP<HeartRateP.HeartRateV> {

	int getWhat;

	public interface HeartRateV extends BaseV {
		void initValue(HearReats value);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// An empty but successful reply changes nothing; a toast appears only when the request
			// failed.
			if (msg.arg1 == ResultInfo.REQ_OK && msg.obj != null) {
				mBaseV.initValue((HearReats) msg.obj);
			} else if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C418").put("userNo", Configs.getMemberNo())
				.setClazz(HearReats.class).start();
	}
}

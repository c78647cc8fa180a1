/*
 * Fetches the member's heart-rate limits as a HeartRateThreshold. start() stores the request id,
 * and handle() ignores messages with any other id.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.HeartRateThreshold;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Loads the member's heart-rate alarm limits (C052); the view keeps its own when the server has
 * none.
 */
public class GetHearRateP extends BaseP<GetHearRateP.GetHearRateV> {

	int getWhat;

	public interface GetHearRateV extends BaseV {
		void initValue(HeartRateThreshold value);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(msg.obj.toString());
			} else if (msg.obj != null) {
				mBaseV.initValue((HeartRateThreshold) msg.obj);
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setRes(R.array.req_C052, Configs.getMemberNo()).setClazz(HeartRateThreshold.class).start();
	}
}

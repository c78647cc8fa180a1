/*
 * Requests the member's blood-pressure alarm ranges (C050) and gives them to the view when the
 * server returns some.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.BloodThreshold;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Loads the member's blood-pressure alarm ranges (C050); the view keeps its own when the server
 * has none.
 */
public class BloodRateP extends BaseP<BloodRateP.BloodRateV> {

	int getWhat;

	public interface BloodRateV extends BaseV {
		void initValue(BloodThreshold value);
		void flush();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// A failure shows a toast, and a success with a null obj leaves the view's values
			// alone; in every case flush() is called afterwards.
			if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(msg.obj.toString());
			} else if (msg.obj != null) {
				mBaseV.initValue((BloodThreshold) msg.obj);
			}
			mBaseV.flush();
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setRes(R.array.req_C050, Configs.getMemberNo()).setClazz(BloodThreshold.class).start();
	}
}

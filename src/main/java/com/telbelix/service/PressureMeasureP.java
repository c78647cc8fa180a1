/*
 * Fetches the doctor's advice for the current member as one DoctorAskBean; start() stores the
 * request id, and handle() reacts only to the reply with that id.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.DoctorAskBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** The doctor's advice for the member (C154): target ranges, measuring items and medicines. */
public class PressureMeasureP extends BaseP<PressureMeasureP.PressureMeasureV> {

	int what;

	public interface PressureMeasureV extends BaseV {
		void initValue(DoctorAskBean bean);
		void end();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			// end() is called before the outcome check, so the view stops waiting even when the
			// request fails and only a toast appears.
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.initValue((DoctorAskBean) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		what = Task.create().setActionId("C154").put("userNo", Configs.getMemberNo())
				.setClazz(DoctorAskBean.class).start();
	}
}

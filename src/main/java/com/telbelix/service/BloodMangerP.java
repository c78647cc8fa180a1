/*
 * Requests the member's BP summary for the month span chosen in the view, with action id and named
 * parameters set directly. A success passes the BpMangerBean to initValue(); a failure shows the
 * server's text and then calls fail().
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.BpMangerBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** The member's BP summary over the last 1, 3 or 6 months (C151). */
public class BloodMangerP extends BaseP<BloodMangerP.BloodMangerV> {

	int what;

	public interface BloodMangerV extends BaseV {
		String getMonth();
		void initValue(BpMangerBean res);
		void fail();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.initValue((BpMangerBean) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
				mBaseV.fail();
			}
		}
	}

	@Override
	public void start() {
		// getMonth() is sent unchanged as the "month" parameter.
		what = Task.create().setActionId("C151").put("userNo", Configs.getMemberNo())
				.put("month", mBaseV.getMonth()).setClazz(BpMangerBean.class).start();
	}
}

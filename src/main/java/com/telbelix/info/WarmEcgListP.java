/*
 * Loads the member's ECG alarm records as a list of EcgWarmBean. Unlike the resource-based
 * requests, the action id and the named userNo parameter are set directly here. handle() matches
 * the reply by the id stored in start().
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.EcgWarmBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/** The member's ECG alarms (C083): records whose heart rate left the member's limits. */
public class WarmEcgListP extends BaseP<WarmEcgListP.WarmEcgListV> {

	int getWhat;

	public interface WarmEcgListV extends BaseV {
		void initValue(ArrayList<EcgWarmBean> list);
		void end();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// end() is called for every matching reply, whatever the result.
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<EcgWarmBean> list = (ArrayList<EcgWarmBean>) msg.obj;
				mBaseV.initValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C083").put("userNo", Configs.getMemberNo())
				.setClazz(EcgWarmBean.class).setArrayClass().start();
	}
}

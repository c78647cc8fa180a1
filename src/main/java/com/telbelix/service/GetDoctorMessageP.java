/*
 * Loads the member's doctor messages as a list of MessageBean. start() sends the request and saves
 * its id, and handle() acts only on the reply that carries that id.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.MessageBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/** The member's questions to the doctor, newest first, with the replies (C410). */
public class GetDoctorMessageP extends BaseP<GetDoctorMessageP.GetDoctorMessageV> {

	int getWhat;

	public interface GetDoctorMessageV extends BaseV {
		void initValue(ArrayList<MessageBean> datas);
		void end();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// end() runs before the result check, so the view's loading state stops whether or not
			// the request succeeded.
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.initValue((ArrayList<MessageBean>) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C410").put("userNo", Configs.getMemberNo())
				.setClazz(MessageBean.class).setArrayClass().start();
	}
}

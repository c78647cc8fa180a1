package com.telbelix.service;

import android.os.Message;

import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.bean.EcgBean;
import com.user.activity.service.EcgDetailsAct;

/** The server's analysis of one uploaded ECG record (C082, by its fileId). */
public class EcgDetialsP extends BaseP<EcgDetialsP.EcgDetialsV> {

	int what;

	public interface EcgDetialsV extends BaseV {
		EcgBean getecg();
		void setValue(EcgDetailsAct.EcgDetails details);
	}

	/** With isHome the screen fills its header from the reply; the request is the same. */
	public EcgDetialsP(boolean isHome) {
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.setValue((EcgDetailsAct.EcgDetails) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		what = Task.create().setActionId("C082").put("fileId", mBaseV.getecg().getFileId())
				.setClazz(EcgDetailsAct.EcgDetails.class).start();
	}
}

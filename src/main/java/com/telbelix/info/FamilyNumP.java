/*
 * Requests the member's family contacts as a list of FamilyBean and hands the list to the view.
 * start() stores the request id, and handle() reacts only to the message carrying that id.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.FamilyBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/**
 * Loads the member's family contacts (C054).
 */
public class FamilyNumP extends BaseP<FamilyNumP.FamilyNumV> {

	int getWhat;

	public interface FamilyNumV extends BaseV {
		void end();
		void initValue(ArrayList<FamilyBean> list);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// end() runs for every matching reply, success or failure, before the result is
			// checked.
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<FamilyBean> list = (ArrayList<FamilyBean>) msg.obj;
				mBaseV.initValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// setArrayClass() together with setClazz asks for a list of FamilyBean, not a single
		// object.
		getWhat = Task.create().setRes(R.array.req_C054, Configs.getMemberNo()).setClazz(FamilyBean.class).setArrayClass().start();
	}
}

package com.telbelix.service;

import android.os.Message;

import com.evmelor.portal.ui.bean.BioBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/**
 * The member's records of one bio type (1 blood sugar, 2 urine sugar, 3 uric acid, 4
 * cholesterol), through the same C045 call as the portal's bio lists.
 */
public class GetBloodSugerP extends BaseP<GetBloodSugerP.GetBloodSugerV> {

	int getWhat;

	public interface GetBloodSugerV extends BaseV {
		String getType();
		void initValue(ArrayList<BioBean> result);
		void end();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<BioBean> list = (ArrayList<BioBean>) msg.obj;
				mBaseV.initValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C045").put("userNo", Configs.getMemberNo())
				.put("type", mBaseV.getType()).put("pb", 0).put("ps", 100)
				.setClazz(BioBean.class).setArrayClass().start();
	}
}

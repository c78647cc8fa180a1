package com.telbelix.service;

import android.os.Message;

import com.bean.EcgBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/**
 * The member's ECG records of one kind (leads 1, 3, 12 or 24), newest first: those on the server
 * (C080) and those still kept on this phone. Offline, the phone's records are listed alone.
 */
public class GetEcgP extends BaseP<GetEcgP.GetEcgV> {

	final int type;
	int getWhat;

	public interface GetEcgV extends BaseV {
		void initValue(ArrayList<EcgBean> list);
		void end();
	}

	public GetEcgP(int type) {
		this.type = type;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			mBaseV.end();
			ArrayList<EcgBean> list = new ArrayList<>();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<EcgBean> server = (ArrayList<EcgBean>) msg.obj;
				list.addAll(server);
			} else {
				XApp.showToast(msg.obj.toString());
			}
			list.addAll(EcgBean.where("userNo = ? and leads = ?", Configs.getMemberNo(), String.valueOf(type)).find(EcgBean.class));
			list.sort((a, b) -> b.getTakeTime().compareTo(a.getTakeTime()));
			mBaseV.initValue(list);
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C080").put("userNo", Configs.getMemberNo()).put("leads", type)
				.setClazz(EcgBean.class).setArrayClass().start();
	}
}

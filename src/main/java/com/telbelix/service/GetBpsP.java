/*
 * Fetches the member's BP readings from the server and merges in those still stored on this phone.
 * start() keeps the request's id in getWhat so that handle() reacts only to its own reply.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.BpBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The member's BP readings: those on the server (C072) and those still kept on this phone,
 * newest first.
 */
public class GetBpsP extends BaseP<GetBpsP.GetBpsV> {

	int getWhat;

	public interface GetBpsV extends BaseV {
		void initValue(ArrayList<BpBean> list);
		void end();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<BpBean> list = (ArrayList<BpBean>) msg.obj;
				// Local rows are added only on success, so a failed request shows neither list;
				// the sort that follows uses BpBean's own ordering.
				list.addAll(BpBean.where("userNo = ?", Configs.getMemberNo()).find(BpBean.class));
				Collections.sort(list);
				mBaseV.initValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setRes(R.array.C072, Configs.getMemberNo()).put("pb", 0).put("ps", 100)
				.setClazz(BpBean.class).setArrayClass().start();
	}
}

/*
 * Lists the member's photo sets of the kind fixed at construction and passes the parsed list to
 * the view; handle() calls end() first on every matching reply, whether it succeeded or failed.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.DataBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/** The member's photo sets of one kind (C412): type 1 medical-record pages, 2 check sheets. */
public class GetDataP extends BaseP<GetDataP.GetDataV> {

	final boolean isFirst;
	int getWhat;

	public interface GetDataV extends BaseV {
		void initValue(ArrayList<DataBean> result);
		void end();
	}

	/**
	 * isFirst picks the type that start() sends: true asks for "1", false for "2".
	 */
	public GetDataP(boolean isFirst) {
		this.isFirst = isFirst;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.initValue((ArrayList<DataBean>) msg.obj);
			} else {
				// On failure the view's old list is left as it was and only a toast appears.
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C412").put("userNo", Configs.getMemberNo())
				.put("type", isFirst ? "1" : "2").setClazz(DataBean.class).setArrayClass().start();
	}
}

/*
 * Fetches one photo set by the view's id and hands the parsed DataDBean to init(); start() stores
 * the request id that handle() matches.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.DataDBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/** The label and photos of one set (C414). */
public class GetDataDP extends BaseP<GetDataDP.GetDataDV> {

	int getWhat;

	public interface GetDataDV extends BaseV {
		String getId();
		void init(Object value);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// A successful reply with no body is dropped silently: neither init() nor a toast
			// follows.
			if (msg.arg1 == ResultInfo.REQ_OK && msg.obj != null) {
				mBaseV.init(msg.obj);
			} else if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C414").put("id", mBaseV.getId())
				.setClazz(DataDBean.class).start();
	}
}

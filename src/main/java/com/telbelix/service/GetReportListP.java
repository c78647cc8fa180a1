/*
 * Loads the member's weekly or monthly BP reports in one request and passes them to the view.
 * start() keeps the request's id in what, and handle() ignores messages with other ids.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.ReportBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/** The member's weekly (type 1) or monthly (type 2) BP reports, newest first (C152). */
public class GetReportListP extends BaseP<GetReportListP.GetReportListV> {

	final boolean isWeek;
	int what;

	public interface GetReportListV extends BaseV {
		void initValue(ArrayList<ReportBean> list);
		void end();
	}

	public GetReportListP(boolean isWeek) {
		this.isWeek = isWeek;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			// The view's loading state ends first, on success and failure alike.
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<ReportBean> list = (ArrayList<ReportBean>) msg.obj;
				mBaseV.initValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// Only page 0 with size 100 is requested, and no further page is ever fetched.
		what = Task.create().setActionId("C152").put("userNo", Configs.getMemberNo()).put("type", isWeek ? 1 : 2)
				.put("pb", 0).put("ps", 100).setClazz(ReportBean.class).setArrayClass().start();
	}
}

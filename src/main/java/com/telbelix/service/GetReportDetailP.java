/*
 * Fetches a single BP report for the member; the constructor's flag chooses weekly or monthly, and
 * the view supplies the report id. A failure both shows a toast and calls fail(), so the view can
 * leave its waiting state.
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.ReportDetailBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** One weekly or monthly BP report (C153): the one with getRid(), or the latest when it is null. */
public class GetReportDetailP extends BaseP<GetReportDetailP.GetReportDetailV> {

	final boolean isWeek;
	int what;

	public interface GetReportDetailV extends BaseV {
		String getRid();
		void initValue(ReportDetailBean bean);
		void fail();
	}

	public GetReportDetailP(boolean isWeek) {
		this.isWeek = isWeek;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.initValue((ReportDetailBean) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
				mBaseV.fail();
			}
		}
	}

	@Override
	public void start() {
		// isWeek maps to type 1 for weekly and 2 for monthly, the same codes that GetReportListP
		// sends.
		what = Task.create().setActionId("C153").put("userNo", Configs.getMemberNo()).put("type", isWeek ? 1 : 2)
				.put("rid", mBaseV.getRid()).setClazz(ReportDetailBean.class).start();
	}
}

/*
 * Looks up the analysis of the view's ECG record by fileId and offers its report for download. A
 * failed request shows the server's text. A reply with no url shows a fixed toast. Otherwise a
 * DownFileHelper built on the view's Activity shows a confirmation prompt for that url.
 */
package com.telbelix.service;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.bean.EcgBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.DownFileHelper;
import com.user.activity.service.EcgDetailsAct;

/**
 * The report file of an uploaded multi-lead or 24-hour ECG record: its analysis (C082) names the
 * file, which is downloaded once the user agrees.
 */
public class DowloadEcgReportP extends BaseP<DowloadEcgReportP.DowloadEcgReportV> {

	/**
	 * Inserted into the confirmation prompt, so each screen names its own kind of report.
	 */
	final String title;
	int what;

	public interface DowloadEcgReportV extends BaseV {
		EcgBean getValue();
		Activity getActivity();
	}

	public DowloadEcgReportP(String title) {
		this.title = title;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(msg.obj.toString());
			} else if (TextUtils.isEmpty(((EcgDetailsAct.EcgDetails) msg.obj).url)) {
				XApp.showToast("暂无分析报告");
			} else {
				// The prompt text joins a fixed prefix, the title and a question mark; the url is
				// read from the same reply object as the check above.
				new DownFileHelper.Builder(mBaseV.getActivity()).isAutoInstall(true).build()
						.showUpdateUI(((EcgDetailsAct.EcgDetails) msg.obj).url, "确定要下载" + title + "吗?");
			}
		}
	}

	@Override
	public void start() {
		what = Task.create().setActionId("C082").put("fileId", mBaseV.getValue().getFileId())
				.setClazz(EcgDetailsAct.EcgDetails.class).start();
	}
}

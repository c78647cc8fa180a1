package com.telbelix.service;

import android.os.Message;

import com.bean.EcgBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/**
 * Uploads one ECG record kept on this phone with its file (C081); once the server has it, the
 * local row and file are removed. The server refuses members whose profile is incomplete.
 */
public class UpdateEcgP extends BaseP<UpdateEcgP.UpdateEcgV> {

	int what;
	EcgBean ecg;

	public interface UpdateEcgV extends BaseV {
		EcgBean getValue();
		void ok();
		void noInfo();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				ecg.delete();
				mBaseV.ok();
			} else if (msg.arg1 == ResultInfo.REQ_NO_INFO) {
				mBaseV.noInfo();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		ecg = mBaseV.getValue();
		what = Task.create().setActionId("C081").setArgs(ecg).setFile(ecg.getFile()).start();
	}
}

/*
 * Moves the user to the chosen service point by sending the user number with the point's clinicId
 * as hospitalId. On success the view is told through Ok(); on failure the server's text is shown.
 */
package com.telbelix.login;

import android.os.Message;

import com.bean.TriagePointBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** Moves the user to another service point (C425). */
public class ChangHospitalP extends BaseP<ChangHospitalP.ChangHospitalV> {

	int what;

	public interface ChangHospitalV extends BaseV {
		TriagePointBean hospital();
		void Ok();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.Ok();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// The user number comes from getUserNo(), not the member number that most requests here
		// use.
		what = Task.create().setActionId("C425").put("userNo", Configs.getUserNo())
				.put("hospitalId", mBaseV.hospital().clinicId).start();
	}
}

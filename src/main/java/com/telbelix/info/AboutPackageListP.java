/*
 * Requests the current member's service packages (C422, with userNo from Configs) as an array of
 * AboutPackageBean and passes them to the view.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.AboutPackageBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.ArrayList;

/** The service packages the member holds (C422). */
public class AboutPackageListP extends BaseP<AboutPackageListP.AboutPackageListV> {

	int getWhat;

	public interface AboutPackageListV extends BaseV {
		void initValue(ArrayList<AboutPackageBean> value);
		void end();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		// Only the reply matching the number start() stored is handled; end() runs in both
		// outcomes, and on failure the reply's obj is shown as a toast instead of a list.
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.initValue((ArrayList<AboutPackageBean>) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C422").put("userNo", Configs.getMemberNo())
				.setClazz(AboutPackageBean.class).setArrayClass().start();
	}
}

/*
 * Requests the full list of service points, with no parameters, as TriagePointBean objects.
 * handle() calls end() for every matching reply, then either gives the list to the view or shows
 * the server's error text.
 */
package com.telbelix.login;

import android.os.Message;

import com.bean.TriagePointBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

import java.util.ArrayList;

/** Every service point (C424). */
public class GetTriagePointP extends BaseP<GetTriagePointP.GetTriagePointV> {

	int getWhat;

	public interface GetTriagePointV extends BaseV {
		void initValue(ArrayList<TriagePointBean> list);
		void end();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// end() runs before the outcome is checked, so it happens on both success and failure.
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.initValue((ArrayList<TriagePointBean>) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C424").setClazz(TriagePointBean.class).setArrayClass().start();
	}
}

/*
 * Requests the list of popular service points, with no parameters, and passes it to the view. A
 * failed reply is dropped without a toast and without calling the view, so the view just keeps its
 * current hot list.
 */
package com.telbelix.login;

import android.os.Message;

import com.bean.TriagePointBean;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

import java.util.ArrayList;

/** The most chosen service points (C423). */
public class GetHotTriagePointP extends BaseP<GetHotTriagePointP.GetHotTriagePointV> {

	int getWhat;

	public interface GetHotTriagePointV extends BaseV {
		void initHotValue(ArrayList<TriagePointBean> list);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		// Both checks must pass; any other message is ignored.
		if (msg.what == getWhat && msg.arg1 == ResultInfo.REQ_OK) {
			mBaseV.initHotValue((ArrayList<TriagePointBean>) msg.obj);
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C423").setClazz(TriagePointBean.class).setArrayClass().start();
	}
}

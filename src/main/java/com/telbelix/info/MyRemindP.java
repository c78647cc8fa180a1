/*
 * Loads the member's reminders as request req_C063, parsed into a list of RemindBean. handle()
 * always ends the loading state for the matching reply, but passes the list on only when the
 * request succeeded and the list is non-null. On failure the view's contents stay as they were.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.RemindBean;
import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

import java.util.ArrayList;

public class MyRemindP extends BaseP<MyRemindP.MyRemindV> {

	int getWhat;

	ArrayList<RemindBean> list;

	public interface MyRemindV extends BaseV {
		void end();
		void initValue(ArrayList<RemindBean> reminds);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				list = (ArrayList<RemindBean>) msg.obj;
				if(list != null){
					mBaseV.initValue(list);
				}
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setRes(R.array.req_C063, Configs.getMemberNo()).setClazz(RemindBean.class).setArrayClass().start();
	}

}

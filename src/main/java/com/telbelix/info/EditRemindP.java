/*
 * Sends the view's reminder id and content as C065, and lets the view move on once the server
 * accepts it.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.RemindBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/**
 * Saves a reminder's text (C065).
 */
public class EditRemindP extends BaseP<EditRemindP.EditRemindV> {

	int editWhat;

	public interface EditRemindV extends BaseV {
		RemindBean getValue();
		void toNext();
	}

	@Override
	public void handle(Message msg) {
		// Only the reply matching the number from start() is handled; a failure shows its obj as a
		// toast.
		if (msg.what == editWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// getValue() must return a reminder, since remindId and remindContent are read without a
		// null check.
		RemindBean remind = mBaseV.getValue();
		editWhat = Task.create().setRes(R.array.req_C065, remind.remindId, remind.remindContent).start();
	}
}

/*
 * Sends the view's entry for deletion under an action id chosen by the caller. The caller must
 * call setActionId() before start(), since start() uses the field as it is at that moment; the
 * setter returns this so the two can be chained.
 */
package com.telbelix.info.history;

import android.os.Message;

import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Deletes the view's entry (sent with all its fields, id included) with the action set here.
 */
public class DeleteHP<T> extends BaseP<DeleteHP.DeleteHV<T>> {

	String actionId;
	int deleteWhat;

	public interface DeleteHV<T> extends BaseV {
		T getValue();
		void toNext();
	}

	public DeleteHP<T> setActionId(String actionId) {
		this.actionId = actionId;
		return this;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == deleteWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		// setArgs passes the whole entry as arguments, and userNo is added after it with the
		// current member number.
		deleteWhat = Task.create().setActionId(actionId).setArgs(mBaseV.getValue())
				.put("userNo", Configs.getMemberNo()).start();
	}
}

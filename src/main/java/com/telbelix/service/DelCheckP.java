/*
 * Deletes one photo by its fileId. On success the view's toNext() runs first, and then a message
 * with id R.id.flush is sent through UiHandler; on failure only the server's text is shown.
 */
package com.telbelix.service;

import android.os.Message;

import com.evmelor.user.R;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/** Deletes one photo of a set (C415); the set lists reload. */
public class DelCheckP extends BaseP<DelCheckP.DelCheckV> {

	int delWhat;

	public interface DelCheckV extends BaseV {
		String getFileId();
		void toNext();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == delWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext();
				// Sent only after success, so nothing is asked to refresh when the delete fails.
				UiHandler.create(R.id.flush).send();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		delWhat = Task.create().setActionId("C415").put("fileId", mBaseV.getFileId()).start();
	}
}

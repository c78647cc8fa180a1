/*
 * Deletes one photo set by the id from the view. On success it calls toNext(); on failure it shows
 * the server's text.
 */
package com.telbelix.service;

import android.os.Message;

import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/** Deletes one photo set with its photos (C413). */
public class DelDataP extends BaseP<DelDataP.DelDataV> {

	int delWhat;

	public interface DelDataV extends BaseV {
		String getId();
		void toNext();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == delWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		delWhat = Task.create().setActionId("C413").put("id", mBaseV.getId()).start();
	}
}

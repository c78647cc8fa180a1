/*
 * Sends a device number and the on/off flag taken from the view. On success it calls success();
 * otherwise it shows the server's text and calls fail(), so the view always hears back once per
 * matching reply.
 */
package com.telbelix.info;

import android.os.Message;

import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/** Turns a device's safe island on ("1") or off ("0") (C093). */
public class SetSafeIslandFlagP extends BaseP<SetSafeIslandFlagP.SetSafeIslandFlagV> {

	int setWhat;

	public interface SetSafeIslandFlagV extends BaseV {
		String getDeviceNo();
		String getSetSafeIslandFlag();
		void success();
		void fail();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == setWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.success();
			} else {
				XApp.showToast(String.valueOf(msg.obj));
				// fail() runs after the toast, so the message is already showing when the view
				// reacts.
				mBaseV.fail();
			}
		}
	}

	@Override
	public void start() {
		setWhat = Task.create().setRes(R.array.req_C093, mBaseV.getDeviceNo(), mBaseV.getSetSafeIslandFlag()).start();
	}
}

/*
 * Sends the view's DeviceSetBean as the body of the C090 request for the device number and index
 * the view gives, then reports the result.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.DeviceSetBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/** Saves all of a device's settings as the view holds them (C090). */
public class AddDeviceSetP extends BaseP<AddDeviceSetP.AddDeviceSetV> {

	int saveWhat;

	public interface AddDeviceSetV extends BaseV {
		String deviceNo();
		String deviceIndex();
		DeviceSetBean getValue();
		void success();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == saveWhat) {
			// On success a saved toast shows and success() runs; on failure obj goes through
			// String.valueOf, so a null obj shows as "null".
			if (msg.arg1 == ResultInfo.REQ_OK) {
				XApp.showToast(R.string.save_ok);
				mBaseV.success();
			} else {
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		saveWhat = Task.create().setRes(R.array.req_C090, mBaseV.deviceNo(), mBaseV.deviceIndex()).setArgs(mBaseV.getValue()).start();
	}
}

/*
 * Fetches the settings of one device, chosen by its number and index, and passes them to the view
 * as a DeviceSetBean. handle() matches the reply by the id stored in start().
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

/** Loads a device's settings (C089); a device never set has none and keeps the empty ones. */
public class GetDeviceSetP extends BaseP<GetDeviceSetP.GetDeviceSetV> {

	int getWhat;

	public interface GetDeviceSetV extends BaseV {
		String deviceNo();
		String deviceIndex();
		void initValue(DeviceSetBean device);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(String.valueOf(msg.obj));
			} else if (msg.obj != null) {
				mBaseV.initValue((DeviceSetBean) msg.obj);
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setRes(R.array.req_C089, mBaseV.deviceNo(), mBaseV.deviceIndex()).setClazz(DeviceSetBean.class).start();
	}
}

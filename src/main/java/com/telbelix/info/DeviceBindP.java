/*
 * Loads the member's bound devices as request req_C087, parsed into a list of BindDevicesBean.
 * handle() matches the reply by getDeviceWhat, ends the loading view, and then either hands over
 * the list or calls fail().
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.BindDevicesBean;
import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

import java.util.ArrayList;
import java.util.List;

public class DeviceBindP extends BaseP<DeviceBindP.DeviceBindV> {
	int getDeviceWhat;

	ArrayList<BindDevicesBean> list;

	public interface DeviceBindV extends BaseV {
		void end();
		void fail();
		void initValue(List<BindDevicesBean> device);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		if (msg.what == getDeviceWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				// The cast relies on start() building the request with setClazz and setArrayClass.
				list = (ArrayList<BindDevicesBean>) msg.obj;
				mBaseV.initValue(list);
			} else {
				mBaseV.fail();
			}
		}
	}

	@Override
	public void start() {
		getDeviceWhat = Task.create().setRes(R.array.req_C087, Configs.getMemberNo()).setClazz(BindDevicesBean.class).setArrayClass().start();
	}
}

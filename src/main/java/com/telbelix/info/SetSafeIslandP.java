/*
 * Saves a device's safe island by sending the address, latitude, longitude and radius of the
 * view's PositionBean along with the device number. On success the view is sent back with
 * toBack(); on failure it stays and shows the server's text.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.PositionBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/** Saves a device's safe island: centre address, coordinates and radius (C092). */
public class SetSafeIslandP extends BaseP<SetSafeIslandP.SetSafeIslandV> {

	int setWhat;

	public interface SetSafeIslandV extends BaseV {
		String getDeviceNo();
		PositionBean getValue();
		void toBack();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == setWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toBack();
			} else {
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		// The bean is read once, so all four values come from the same object; setRes takes them
		// by position in the order written.
		PositionBean p = mBaseV.getValue();
		setWhat = Task.create().setRes(R.array.req_C092, mBaseV.getDeviceNo(), p.getAddress(), p.getSafeIslandLatitude(),
				p.getSafeIslandLongitude(), p.getSafeIslandVerifyRadius()).start();
	}
}

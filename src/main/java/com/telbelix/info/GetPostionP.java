/*
 * Loads a device's safe-island data as a PositionBean. begin() runs before the request and end()
 * runs when its reply arrives, so the view sees a matched begin/end pair around each load.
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

/** Loads the safe island of a location device (C091). */
public class GetPostionP extends BaseP<GetPostionP.GetPostionV> {

	int getWhat;

	public interface GetPostionV extends BaseV {
		String getDeviceNo();
		void begin();
		void end();
		void initValue(PositionBean bean);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// end() runs on every matching reply, before success or failure is checked.
			mBaseV.end();
			if (msg.arg1 != ResultInfo.REQ_OK) {
				XApp.showToast(String.valueOf(msg.obj));
			} else if (msg.obj != null) {
				mBaseV.initValue((PositionBean) msg.obj);
			}
		}
	}

	@Override
	public void start() {
		mBaseV.begin();
		getWhat = Task.create().setRes(R.array.req_C091, mBaseV.getDeviceNo()).setClazz(PositionBean.class).start();
	}
}

/*
 * Asks the server for the member's last reported device position and passes the parsed bean to
 * initValue(); every other outcome goes to fail().
 */
package com.telbelix.service;

import android.os.Message;

import com.bean.LocationPositionBean;
import com.evmelor.user.R;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** Reads the last position the member's location device reported (C095). */
public class LocationPositionP extends BaseP<LocationPositionP.LocationPositionV> {

	int getWhat;

	public interface LocationPositionV extends BaseV {
		void initValue(LocationPositionBean position);
		void fail(boolean isTip, String msg);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK && msg.obj != null) {
				mBaseV.initValue((LocationPositionBean) msg.obj);
			} else {
				// isTip is true only when the request failed; a successful reply with no body
				// calls fail(false, "null"), because String.valueOf turns the null obj into that
				// text.
				mBaseV.fail(msg.arg1 != ResultInfo.REQ_OK, String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setRes(R.array.req_C095, Configs.getMemberNo()).setClazz(LocationPositionBean.class).start();
	}
}

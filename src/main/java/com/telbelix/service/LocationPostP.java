/*
 * Posts the latitude and longitude held in the Cache for the current member; a successful post
 * calls toNext().
 */
package com.telbelix.service;

import android.os.Message;

import com.evmelor.portal.app.Cache;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Sends the phone's cached position (C094); the position the member's location device last
 * reported is read with LocationPositionP.
 */
public class LocationPostP extends BaseP<LocationPostP.LocationPostV> {

	int postWhat;

	public interface LocationPostV extends BaseV {
		void toNext();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == postWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext();
			} else {
				// String.valueOf shows "null" rather than throwing when the reply carries no
				// message.
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		Cache cache = Cache.create();
		// The cached values are sent as they are, so the position is only as fresh as the last
		// value written under "Latitude" and "Longitude".
		postWhat = Task.create().setRes(R.array.req_C094, Configs.getMemberNo(), cache.get("Latitude"), cache.get("Longitude")).start();
	}
}

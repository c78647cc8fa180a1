package com.telbelix.service;

import android.os.Message;

import com.google.gson.JsonElement;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/**
 * Switches one item of a doctor's plan on or off: the item's jssid from the reply (none once it is
 * off) goes to toNext; a refusal is shown and reported to fail().
 */
public abstract class PlanSwitchP<V extends PlanSwitchP.PlanSwitchV> extends BaseP<V> {

	int what;

	public interface PlanSwitchV extends BaseV {
		void toNext(String jssid);
		void fail();
	}

	protected abstract Task task();

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				JsonElement body = (JsonElement) msg.obj;
				mBaseV.toNext(body == null || body.isJsonNull() ? null : body.getAsString());
			} else {
				XApp.showToast(msg.obj.toString());
				mBaseV.fail();
			}
		}
	}

	@Override
	public void start() {
		what = task().start();
	}
}

/*
 * Fetches one kind of history list for the member, with the action id and element class chosen by
 * the caller. Both setters must be called before start(), which reads the fields at that moment;
 * each returns this for chaining. The reply list goes to initValue() after end().
 */
package com.telbelix.info.history;

import android.os.Message;

import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

import java.util.List;

/**
 * The member's entries of one history list, fetched with the action set here.
 */
public class GetHP<T> extends BaseP<GetHP.GetHV<T>> {

	String actionId;
	/**
	 * Tells the request which class to build for each list element; it must match T, because
	 * handle() casts the result to List<T>.
	 */
	Class<T> clazz;
	int getWhat;

	public interface GetHV<T> extends BaseV {
		void initValue(List<T> beans);
		void end();
	}

	public GetHP<T> setActionId(String actionId) {
		this.actionId = actionId;
		return this;
	}

	public GetHP<T> setClazz(Class<T> clazz) {
		this.clazz = clazz;
		return this;
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == getWhat) {
			// end() runs for every matching reply, before the result is checked.
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				@SuppressWarnings("unchecked")
				List<T> list = (List<T>) msg.obj;
				mBaseV.initValue(list);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId(actionId).put("userNo", Configs.getMemberNo())
				.setClazz(clazz).setArrayClass().start();
	}
}

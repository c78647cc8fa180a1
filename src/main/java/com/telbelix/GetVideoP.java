/*
 * Requests the health video list (C420) as an array of VideoBean and passes it to the view when
 * the matching reply arrives.
 */
package com.telbelix;

import android.os.Message;

import com.bean.VideoBean;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

import java.util.ArrayList;

/** The health videos (C420). */
public class GetVideoP extends BaseP<GetVideoP.GetVideoV> {

	int getWhat;

	public interface GetVideoV extends BaseV {
		void initVideoValue(ArrayList<VideoBean> value);
		void end();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Message msg) {
		// Only the reply whose what equals the number start() stored is handled; end() runs on
		// success and on failure, and a failure's obj is shown as a toast.
		if (msg.what == getWhat) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.initVideoValue((ArrayList<VideoBean>) msg.obj);
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		getWhat = Task.create().setActionId("C420").setClazz(VideoBean.class).setArrayClass().start();
	}
}

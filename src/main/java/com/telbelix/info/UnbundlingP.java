/*
 * Unbinds the device the view has selected from the current member. On success the view refreshes
 * through flush(); on failure only the server's text is shown.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.BindDevicesBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/** Unbinds the chosen device from the member (C088); the list is then reloaded. */
public class UnbundlingP extends BaseP<UnbundlingP.UnbundlingV> {

	int unbindWhat;

	public interface UnbundlingV extends BaseV {
		BindDevicesBean getValue();
		void flush();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == unbindWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.flush();
			} else {
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		// Only the deviceNo field of the selected BindDevicesBean is sent, after the member
		// number.
		unbindWhat = Task.create().setRes(R.array.req_C088, Configs.getMemberNo(), mBaseV.getValue().deviceNo).start();
	}
}

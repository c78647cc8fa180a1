package com.telbelix.info;

import android.os.Message;

import com.bean.MealBean;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Activates a service package for the member with a card id and its code (C421). The screen goes
 * on with flag "0" and the package, or flag "1" and the server's message.
 */
public class AboutPackegP extends BaseP<AboutPackegP.AboutPackegV> {

	int what;

	public interface AboutPackegV extends BaseV {
		String getCardid();
		String getCrCode();
		void begin();
		void end();
		void toIntent(String flag, MealBean bean, String message);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			mBaseV.end();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toIntent("0", (MealBean) msg.obj, null);
			} else {
				mBaseV.toIntent("1", null, String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		mBaseV.begin();
		what = Task.create().setActionId("C421").put("userNo", Configs.getMemberNo())
				.put("cardId", mBaseV.getCardid().trim()).put("code", mBaseV.getCrCode().trim())
				.setClazz(MealBean.class).start();
	}
}

/*
 * Fetches the member's life-habit record as a PersonLifeBean and gives it to the view through
 * flush(). handle() matches the reply by the id that start() stored.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.PersonLifeBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * The member's health account (life habits); an empty one while nothing is recorded.
 */
public class HealthAccountP extends BaseP<HealthAccountP.HealthAccountV> {

	public interface HealthAccountV extends BaseV {
		void flush(PersonLifeBean v);
	}

	int what;

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				// A successful but empty reply becomes a fresh PersonLifeBean, so flush() never
				// receives null on success.
				mBaseV.flush(msg.obj == null ? new PersonLifeBean() : (PersonLifeBean) msg.obj);
			} else {
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		what = Task.create().setRes(R.array.req_C016, Configs.getMemberNo())
				.setClazz(PersonLifeBean.class).start();
	}
}

package com.telbelix.info;

import android.os.Message;

import com.bean.PersonLifeBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.adapter.Adapters;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;

/**
 * Saves the member's health account: the view's value goes into its key's field, then the whole
 * bean is sent, so fields an editor cleared are saved with it.
 */
public class EditHealthAccountP extends BaseP<EditHealthAccountP.EditHealthAccountV> {

	public interface EditHealthAccountV extends BaseV {
		String getKey();

		String getValue();

		PersonLifeBean getperson();

		void toNext();
	}

	int what;

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext();
			} else {
				XApp.showToast(String.valueOf(msg.obj));
			}
		}
	}

	@Override
	public void start() {
		PersonLifeBean person = mBaseV.getperson();
		if (person == null) {
			person = new PersonLifeBean();
		}
		if (mBaseV.getKey() != null) {
			Adapters.setValue(person, mBaseV.getKey(), mBaseV.getValue());
		}
		what = Task.create().setRes(R.array.req_C017, Configs.getMemberNo()).setArgs(person).start();
	}
}

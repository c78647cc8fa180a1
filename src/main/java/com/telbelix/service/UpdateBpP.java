package com.telbelix.service;

import android.os.Message;

import com.bean.BpBean;
import com.evmelor.user.R;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/**
 * Uploads one reading kept on this phone (the same C073 call as the background upload); once the
 * server has it, the local row is removed.
 */
public class UpdateBpP extends BaseP<UpdateBpP.UpdateBpV> {

	int what;
	BpBean bp;

	public interface UpdateBpV extends BaseV {
		BpBean getBpValue();
		void ok();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == what) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				bp.delete();
				mBaseV.ok();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		bp = mBaseV.getBpValue();
		what = Task.create().setRes(R.array.req_C073, bp.getUserNo(), bp.getDev(), "HM109B2", bp.getShr(),
				bp.getDia(), bp.getHr(), bp.getDt(), bp.getLon(), bp.getLat()).start();
	}
}

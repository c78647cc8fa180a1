/*
 * Saves heart-rate alarm limits as request req_C053. start() stops with a toast when checkFail()
 * is true; otherwise it sends the threshold id, the member number and the upper and lower limits,
 * and shows progress. handle() matches the reply by update, toasts the outcome and finishes only
 * on success.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.HeartRateThreshold;
import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

public class EditHearRateP extends BaseP<EditHearRateP.EditHearRateV> {

	/**
	 * Id of the pending save, 0 until start() sends one.
	 */
	int update;
	HeartRateThreshold heartRateThreshold;

	public interface EditHearRateV extends BaseV {
		void startP();
		void stopP();
		HeartRateThreshold getValue();
		void toFinish();
	}

	@Override
	public void handle(Message msg) {
		if (update == msg.what) {
			mBaseV.stopP();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				XApp.showToast("修改成功");
				mBaseV.toFinish();
			} else {
				XApp.showToast("修改失败");
			}
		}
	}

	@Override
	public void start() {
		heartRateThreshold = mBaseV.getValue();

		if(heartRateThreshold.checkFail()){
			XApp.showToast("上限值不等于下限值");
		}else{
			update = Task.create().setRes(R.array.req_C053 , heartRateThreshold.getWarringId(), Configs.getMemberNo(),
					heartRateThreshold.getUpperLimit(), heartRateThreshold.getLowerLimit()).start();
			mBaseV.startP();
		}
		
		
	}

}

/*
 * Saves blood-pressure alarm limits from the view as request req_C051. start() rejects limits that
 * checkFail() flags with a toast; otherwise it sends them and shows progress. handle() matches the
 * reply by update, toasts success or failure, and closes the screen only on success.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.BloodThreshold;
import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

public class EditBloodRateP extends BaseP<EditBloodRateP.EditBloodRateV> {
	int update;
	BloodThreshold bloodThreshold;

	public interface EditBloodRateV extends BaseV {
        void startP();
        void stopP();
        BloodThreshold  getValue();
        void toFinish();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == update) {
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
		bloodThreshold = mBaseV.getValue();
		
		if(bloodThreshold.checkFail()){
			XApp.showToast("收缩压或舒张压的范围始末值不能相同");
		}else{
			// Arguments go in this order: threshold id, member number, the dbp upper and lower
			// limits, then the sbp upper and lower limits.
			update = Task.create().setRes(R.array.req_C051 , bloodThreshold.warringId, Configs.getMemberNo(), bloodThreshold.dbpUpperLimit,
					bloodThreshold.dbpLowerLimit, bloodThreshold.sbpUpperLimit, bloodThreshold.sbpLowerLimit).start();
			mBaseV.startP();
		}
	}
}

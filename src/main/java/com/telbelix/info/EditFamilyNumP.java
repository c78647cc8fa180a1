/*
 * Checks one key and value from the view, then sends C056 with the contact's familyId, the key and
 * the value. The view's progress starts after sending and stops on the reply.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.FamilyBean;
import com.evmelor.user.R;
import com.ralvoro.Utils;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;
import com.telbelix.BaseP;
import com.telbelix.BaseV;

/**
 * Saves one field of a family contact (C056): key "phone" (must be a mobile number), "mobile"
 * (optional) or "priority" (must be chosen).
 */
public class EditFamilyNumP extends BaseP<EditFamilyNumP.EditFamilyNumV> {

	int editWhat;

	public interface EditFamilyNumV extends BaseV {
		void startP();
		void stopP();
		String getKey();
		FamilyBean getFamily();
		String getValue();
		void toNext();
	}

	@Override
	public void handle(Message msg) {
		if (msg.what == editWhat) {
			mBaseV.stopP();
			if (msg.arg1 == ResultInfo.REQ_OK) {
				mBaseV.toNext();
			} else {
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		String key = mBaseV.getKey();
		String value = mBaseV.getValue();
		// Only "phone" is checked as a mobile number, and only "priority" must be non-null; any
		// other key, such as "mobile", goes out with its value unchecked, empty or null included.
		if ("phone".equals(key) && !Utils.isPhoneNo(value)) {
			XApp.showToast("手机号码格式不正确");
		} else if ("priority".equals(key) && value == null) {
			XApp.showToast("请选择优先呼叫");
		} else {
			// getFamily() must not be null here, since its familyId is read directly.
			editWhat = Task.create().setRes(R.array.req_C056, mBaseV.getFamily().familyId, key, value).start();
			mBaseV.startP();
		}
	}
}

/*
 * Fetches the member's reminder setting once and hands its sendMsgFlag to the view. start sends
 * the request and keeps its message id, and handle acts only on a successful reply with that id
 * that carries a RemindSettingBean.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.RemindSettingBean;
import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

/**
 * 设置
 */
public class SettingP extends BaseP<SettingP.SettingV>{
	RemindSettingBean remind;
	/**
	 * Id returned by the request in start; replies with any other id are ignored.
	 */
	int getWhat;
	
	public interface SettingV extends BaseV{
		void setValue(String value);
	}

	@Override
	public void handle(Message msg) {
		if (msg.what==getWhat) {
			if (msg.arg1 == ResultInfo.REQ_OK) {
				if (msg.obj instanceof RemindSettingBean) {
					remind=(RemindSettingBean)msg.obj;
					if (remind!=null&&!"".equals(remind)) {
						mBaseV.setValue(remind.sendMsgFlag);
					}
				}
			}
		}
	}

	@Override
	public void start() {
		getWhat=Task.create().setRes(R.array.req_C061,Configs.getMemberNo()).setClazz(RemindSettingBean.class).start();
	}
	
}

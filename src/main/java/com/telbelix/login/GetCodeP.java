/*
 * Requests an SMS verification code for the view's mobile number and runs a 60 second resend
 * countdown. start checks the number, sends it with the type given to the constructor, and starts
 * the timer created in initSub, so initSub must run first. A failed reply stops the countdown
 * early.
 */
package com.telbelix.login;

import android.os.CountDownTimer;
import android.os.Message;

import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.ralvoro.Utils;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

public class GetCodeP extends BaseP<GetCodeP.GetCodeV>{
	final String type;
	public interface GetCodeV extends BaseV{
		/**开始倒计时*/
		void beginGetCode(String text);
		/**停止倒计时*/
		void endGetCode();
		/**获取手机号*/
		String getMobile();
	}
	CountDownTimer countDownTimer;
	public GetCodeP(String type) {
		this.type = type;
	}
	int getCodeWhat;
	@Override
	protected void initSub() {
		countDownTimer = new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, so 59500 ms shows 59.
				mBaseV.beginGetCode(millisUntilFinished/1000+"秒后重发");
			}
			
			@Override
			public void onFinish() {
				countDownTimer.cancel();
				mBaseV.endGetCode();
			}
		};
	}
	@Override
	public void handle(Message msg) {
		if(getCodeWhat == msg.what){
			if(msg.arg1 == ResultInfo.REQ_OK){//成功
				XApp.showToast("验证码发生成功，请注意查收");
			}else{//错误
				// Calling onFinish directly cancels the timer and resets the view through
				// endGetCode.
				countDownTimer.onFinish();
				XApp.showToast(msg.obj.toString());
			}
		}
	}

	@Override
	public void start() {
		String mobile = mBaseV.getMobile();
		if(!Utils.isPhoneNo(mobile)){
			XApp.showToast("手机号码不正确");
		}else{
			getCodeWhat = Task.create().setRes(R.array.req_C001, mobile,type).start();
			countDownTimer.start();
		}
	}

}

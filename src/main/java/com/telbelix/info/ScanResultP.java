/*
 * Binds a device from a scanned QR code. start() splits the content and sends the serial with the
 * member number as request req_C086 under a fixed message id. handle() shows the parsed
 * ScanResult, or an error text when the request fails.
 */
package com.telbelix.info;

import android.os.Message;
import android.text.TextUtils;

import com.bean.ScanResult;
import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.ralvoro.LogUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

public class ScanResultP extends BaseP<ScanResultP.ScanResultV>{
	
	String qrContent ;
	String deviceSerial;
	String bindNo;
	/**
	 * Generated once per presenter and passed through setWhat, so the reply to every start()
	 * arrives with this id.
	 */
	private int Bindingwhat = UiHandler.generateViewId();

	public  interface  ScanResultV extends  BaseV{
		void updateView(ScanResult scanResult);
		String getQrContent();
		void errorQR(String error);
	}
	

	@Override
	public void handle(Message msg) {
		System.out.println(" Task ++++" + msg.obj);
		LogUtils.v("Task", "isCache =  result = ", String.valueOf(msg.obj));
		if(msg.what == Bindingwhat){
			LogUtils.v("Task", "ijkkk ", String.valueOf(msg.obj));
			if (msg.arg1 == ResultInfo.REQ_OK) {
				ScanResult scanResult = (ScanResult) msg.obj;
				LogUtils.v("Task", "ijkk ssssk ", msg.obj.toString());
				mBaseV.updateView(scanResult);
			}else{
				// The default text names the scanned content. A non-null msg.obj from the reply
				// replaces it.
				String error = "该二维码无效!\n"+qrContent;
				if(msg.obj!=null){
					error = msg.obj.toString();
				}
				mBaseV.errorQR(error);
			}
		}
		
	}


	@Override
	public void start() {
		qrContent = mBaseV.getQrContent();
		// The content needs a newline. The first line is the serial and the second the bind
		// number: "SN1\nB2" gives "SN1" and "B2". The serial is sent with the member it binds to.
		if(!TextUtils.isEmpty(qrContent) && qrContent.contains("\n")){
			// The limit of -1 keeps a trailing empty part, so "SN1\n" gives bindNo "" instead of
			// lacking a second element. Any third line is ignored.
			String[] qrs =  qrContent.split("\n", -1);
			deviceSerial = qrs[0];
			bindNo = qrs[1];
			LogUtils.v("Task", "isCache =  result = start"+Bindingwhat);
			Task.create().setWhat(Bindingwhat).setRes(R.array.req_C086 , deviceSerial, Configs.getMemberNo()).setClazz(ScanResult.class).start();
		}else{
			mBaseV.errorQR("该二维码无效!\n" + qrContent);
		}
	}
}

/*
 * Lets the user switch which Bluetooth ECG or blood-pressure device this app uses. A tap on one of
 * the four device rows sets isEcg and starts a scan; for ECG, a running 24-hour recording (nonzero
 * EcgSave state) must be confirmed away first. While scanning, find() collects names that match
 * the chosen kind's prefixes, and a null name posts CMD_STOP_SCAN_DEV. handle then fills the
 * adapter and opens the list dialog. Picking a name stores it and its MAC in Cache, refreshes the
 * rows and stops the service of that kind.
 */
package com.user.activity.info;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ble.BleUtils;
import ble.DevManager;
import ble.EcgSave;
import ble.scan.ScanDev;
import ble.scan.ScanResultCallback;
import ble.service.BpService;
import ble.service.EcgService;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.BaseAct;
import com.evmelor.portal.app.Cache;
import com.ralvoro.UiHandler;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;

import google.zxing.client.android.view.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换设备界面
 * 
 * @classNmae ChangeEquAct
 */
@ContentView(R.layout.act_change_equ)
public class ChangeEquAct extends BaseAct implements XAdapter.XFactory<String>, ScanResultCallback {
	/** 是否心电 */
	boolean isEcg;
	/** 未绑定设备 */
	@ViewInject(R.id.linear1)
	LinearLayout linear1;
	/**
	 * ECG row shown when no ECG device number is stored; linear1 is the BP counterpart.
	 */
	@ViewInject(R.id.linear2)
	LinearLayout linear2;
	/** 已绑定心电设备 */
	@ViewInject(R.id.linear3)
	LinearLayout linear3;
	/**
	 * BP row shown when a BP number is stored; text3 holds that number and text2 the ECG number.
	 */
	@ViewInject(R.id.linear4)
	LinearLayout linear4;
	@ViewInject(R.id.text2)
	TextView text2;
	@ViewInject(R.id.text3)
	TextView text3;

	/**
	 * Matching names from the current scan, each at most once; copied into the adapter only once
	 * the scan stops.
	 */
	List<String> devList = new ArrayList<String>();
	/**
	 * MAC seen with each listed name, read back when the user picks that name.
	 */
	HashMap<String, String> macByName = new HashMap<>();
	XAdapter<String> adapter;
	ScanDev scanDev;
	/**
	 * Device list dialog, replaced by each alertdialog call and dismissed by a rescan or a
	 * selection.
	 */
	public Dialog dialog;

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the rows whenever the screen returns, so they match the stored device numbers.
		initDevId();
	}

	@Override
	protected void handle(Message msg) {
		switch (msg.what) {
		// Posted by find() for a null name; it closes the progress dialog, then opens the list or
		// shows a toast when nothing matched.
		case R.id.CMD_STOP_SCAN_DEV:
			onDismissDialog();
			if (devList.size() > 0) {
				for (int i = 0; i < devList.size(); i++) {
					// The adapter was cleared in startSeach, so only this scan's names are added.
					adapter.add(devList.get(i));
				}
				alertdialog();
			} else {
				XApp.showToast(R.string.toast_no_dev_wait);

			}
			break;
		}
	}

	@Override
	protected void init() {
		scanDev = ScanDev.getInstance(this);
		setTitle("切换设备");
		initDevId();
		// This activity is the adapter's XFactory, so each row holder comes from getTag.
		adapter = new XAdapter<String>(this, R.layout.item_devied_name, this);
	}

	/**
	 * Cache key for the chosen device name. The MAC goes under DevManager.ECG_MAC or BP_MAC, picked
	 * by the same isEcg flag.
	 */
	private String tag() {
		return isEcg ? DevManager.ECG : DevManager.BP;
	}
	/**
	 * For each kind, exactly one of its two rows is visible: the unbound row when no number is
	 * stored, otherwise the bound row with the number filled in.
	 */
	public void initDevId(){
		//判断是否绑定了设备
		String num=DevManager.getEcgNumber();
		if(num!=null){
			linear2.setVisibility(View.GONE);
			linear3.setVisibility(View.VISIBLE);
			text2.setText(getString(R.string.text_number,num));
		}else{
			linear2.setVisibility(View.VISIBLE);
			linear3.setVisibility(View.GONE);
		}
		num=DevManager.getBpNumber();
		if(num!=null){
			linear1.setVisibility(View.GONE);
			linear4.setVisibility(View.VISIBLE);
			text3.setText(getString(R.string.text_number,num));
		}else{
			linear1.setVisibility(View.VISIBLE);
			linear4.setVisibility(View.GONE);
		}
	}

 /**
  * True when the uppercased name starts with any prefix of the kind chosen by isEcg; null gives
  * false. The prefixes themselves are compared as stored.
  */
 private boolean checkDeviceName(String name) {
     if (name != null) {
     	String[] prefixes=isEcg?DevManager.ECG_Prefix:DevManager.BP_Prefix;
     	for(int i=prefixes.length;--i>=0;){
     		if(name.toUpperCase().startsWith(prefixes[i])){
     			return true;
     		}
     	}
     }
     return false;
 }

	/**
	 * linear1/linear4 are the BP rows and linear2/linear3 the ECG rows; bound and unbound rows
	 * alike start a search. Any other id keeps the previous isEcg.
	 */
	@OnClick({ R.id.linear1, R.id.linear2, R.id.linear3, R.id.linear4 })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.linear1:
		case R.id.linear4:
			isEcg = false;
			break;
		case R.id.linear2:
		case R.id.linear3:
			isEcg = true;
			break;
		}
		// Only an ECG switch asks. Confirming sets the state to 0 before searching; declining
		// leaves the task and the current device alone.
		if (isEcg && EcgSave.getInstance().isEcgSave() != 0) {
			//正在进行24小时任务
			new PromptDialog.Builder(this).setViewStyle(1).setTitle("温馨提示")
			.setMessage("提示：正在进行24小时心电采集任务。切换设备会取消当前任务，确定切换设备吗？")
			.setButton1("是", new PromptDialog.OnClickListener() {
						@Override
                        public void onClick(Dialog dialog, int which) {
	                        EcgSave.getInstance().setEcgSave(0);
	                        startSeach();
	                        dialog.dismiss();
                        }
					}).setButton2("否", new PromptDialog.OnClickListener() {
						@Override
                        public void onClick(Dialog dialog, int which) {
	                       dialog.dismiss();
                        }
					}).show();
		} else {
			startSeach();
		}

	}

	/** 开始搜索按钮 */
	public void startSeach() { 
		// Returns with earlier results untouched if BleUtils.checkBle rejects.
		if (!BleUtils.checkBle(this))
			return;
		// All three collections are reset together so macByName, devList and the adapter stay in
		// step.
		macByName.clear();
		adapter.clear();
		devList.clear();
		searchEqu();
		// Closed by onDismissDialog in handle when CMD_STOP_SCAN_DEV arrives.
		showProgressDialog(getString(R.string.please_wait));
	}

	/** 搜索设备 */
	public void searchEqu() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If Bluetooth is off, asks the system to turn it on (request code 110) and returns
		// without scanning.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(mIntent, 110);
			return;
		}
		scanDev.startScan();
	}

	/** 弹出对话框 */
	public void alertdialog() {
		View layout = getLayoutInflater().inflate(R.layout.alert_choose_equ, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(layout);
		dialog.show();
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView search = (TextView) layout.findViewById(R.id.surch);
		ListView list = (ListView) layout.findViewById(R.id.list);
		if (isEcg) {
			title.setText(R.string.text_ecg_dev_list);
		} else {
			title.setText(R.string.text_bp_dev_list);
		}
		// The search link throws away the current list and scans again.
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startSeach();
			}
		});
		list.setAdapter(adapter);
	}

	/**
	 * Drops any pending UiHandler message with this id before scheduling a new one, so one at most
	 * stays queued per id.
	 */
	public void sendTaskDelayed(int id, long delay) {
		UiHandler.remove(id);
		UiHandler.create(id).sendDelayed(delay);
	}

	@Override
	public XAdapter.XHolder<String> getTag(View convertView) {
		return new XAdapter.XHolder<String>() {
			@ViewInject(R.id.deviceId)
			TextView tv;
			String t;

			@Override
			public void init(String t, int p) {
				tv.setText(t);
				this.t = t;
			}

			@OnClick(R.id.choose_equ)
			public void onclick(View v) {
				Cache cache = Cache.create();
				// The name goes under tag() and the MAC under the ECG or BP MAC key, both chosen
				// by isEcg at click time.
				cache.edit().putString(tag(), t).putString(isEcg ? DevManager.ECG_MAC : DevManager.BP_MAC, macByName.get(t))
						.commit();
				initDevId();
				dialog.dismiss();
				Intent intent = new Intent();
				if (isEcg) {
					intent.setClass(v.getContext(), EcgService.class);
				} else {
					intent.setClass(v.getContext(), BpService.class);
				}
				// Stops the service of the chosen kind once the new name and MAC are stored.
				stopService(intent);
			}
		};
	}

	/**
	 * 名字为空时发送停止扫描消息
	 */
	@Override
	public boolean find(String name, String MAC, BluetoothDevice device) {
		if (name == null) {
			UiHandler.create(R.id.CMD_STOP_SCAN_DEV).send();
			return false;
		}
		Log.e("名字", name + "----");
		if (!checkDeviceName(name))
			return false;
		Log.d("BleManager", "find a device = " + name);
		// A repeated name keeps its first MAC; later devices with the same name are ignored.
		if (!devList.contains(name)) {
			macByName.put(name, MAC);
			devList.add(name);
		}
		return false;
	}
}

/*
 * Looks for a BLE device by name and advertised service. start() begins an LE scan with this class
 * as the callback and schedules message 2 on the view's Handler after 8000 ms. onLeScan accepts a
 * device whose name equals getDevName() and whose advertised UUIDs include ffe0 or ff12, then
 * stops the scan and reports the device. When stop() runs without a match, it reports noDev.
 */
package com.telbelix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import ble.BleUtils;

import com.telbelix.BaseP;
import com.telbelix.BaseV;

import java.util.Iterator;
import java.util.UUID;

public class ScanDevP extends BaseP<ScanDevP.ScanDevV>  implements BluetoothAdapter.LeScanCallback {
	private static final long TIME_SCAN = 8000;
	private boolean mBtScaning;
	private BluetoothDevice device;

	public interface ScanDevV extends BaseV {
		String getDevName();
		Handler getHandler();
		void findDev(BluetoothDevice device);
		void noDev();
	}
	
	@Override
	public void handle(Message msg) {
		if (msg.what == 2) {
			stop();
		}
	}

	@Override
	public void start() {
		device = null;
		mBtScaning = true;
		BluetoothAdapter.getDefaultAdapter().startLeScan(this);
			
		mBaseV.getHandler().sendEmptyMessageDelayed(2, TIME_SCAN);
	}

	public void stop() {
		// mBtScaning lets stop act once per scan, so the timer firing after a match does nothing.
		if (mBtScaning) {
			mBtScaning = false;
			BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
			if(device==null){
				mBaseV.noDev();
			}
		}
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if(mBaseV.getDevName().equals(device.getName())){
			Iterator<UUID> itr = BleUtils.parseUUIDs(scanRecord).iterator();
			while (itr.hasNext()) {
				// For Bluetooth base UUIDs, characters 4 to 8 of the string are the 16-bit id:
				// 0000ffe0-0000-1000-8000-00805f9b34fb gives ffe0.
				String serviceStr = itr.next().toString().substring(4,8);
				if (serviceStr.compareToIgnoreCase("ffe0") != 0 && serviceStr.compareToIgnoreCase("ff12")!=0) {
					continue;
				}
				this.device = device;
				stop();
				mBaseV.findDev(device);
			}
		}
	}
}

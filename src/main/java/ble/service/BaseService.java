/*
 * Drives one Bluetooth LE device through find, connect and measure steps on a private
 * HandlerThread, leaving device type, UUIDs, MAC, the measure command and reply parsing to
 * subclasses. start() resolves the device from devMac(), find() queues a connect plus a 10-second
 * timeout, and the GATT callbacks then schedule the measure step. Every GATT write goes through
 * mHandler, so it runs on that thread. Status changes pass through setmBleStatus, which keeps the
 * Clming timeout armed. onCreate must run before start, find or write, since they all use
 * mHandler.
 */
package ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import ble.BleLogUtil;
import ble.BleStatus;
import ble.BleUtils;
import ble.GattCallback;
import ble.NCallback;
import ble.crc.MessageFactory;
import ble.scan.ScanResultCallback;

import com.bean.BpBean;

public abstract class BaseService extends Service implements Handler.Callback,
		ScanResultCallback, NCallback {
	Handler mHandler = null;
	HandlerThread handlerThread = null;
	BluetoothDevice device;
	protected int devType;
	protected XGatt xGatt;
	String devName;
	int status;
	/**
	 * Cleared on every connect attempt; BpService sets it when the device sends command 1, and
	 * clm() sends the binary measure command only once it is true.
	 */
	boolean isDenglu = false;
	private BleStatus mBleStatus = BleStatus.INIT;
	BpBean bpbean;
	boolean isConnected = false;
	MessageFactory messageFactory=MessageFactory.getInstance();
	public BpBean getBpResult() {
		return bpbean;
	}

	public void onCreate() {
		super.onCreate();
		this.handlerThread = new HandlerThread("L"
				+ System.currentTimeMillis());
		this.handlerThread.start();
		// Binding the handler to the new thread's looper makes handleMessage, and so every queued
		// write, run off the main thread.
		this.mHandler = new Handler(this.handlerThread.getLooper(), this);

	}

	/**
	 * True when no device is held yet or the held device's address differs from the configured
	 * MAC, so a changed MAC forces a fresh lookup.
	 */
	public boolean checkDev() {
		if (device == null) {
			return true;
		}
		return !devMac().equals(device.getAddress());
	}

	/**
	 * Returns true when no scan should follow: the adapter is off, or the right device is already
	 * connected and clm() was called. Returns false when the MAC is empty, and also after find()
	 * was called for the device.
	 */
	public boolean start() {
		/* 如果蓝牙没打开，不能扫描 */
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			return true;
		}

		if (isConnected && !checkDev()) {
			clm();
			return true;
		}

		if (checkDev()) {
			if (TextUtils.isEmpty(devMac())) {
				return false;
			}
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
					devMac());
			devType = devType();
			find(device.getName(), device.getAddress(), device);
		} else {
			find(device.getName(), device.getAddress(), device);
		}
		return false;
	}

	public boolean connected() {
		return BleUtils.isConnected(this, device);
	}

	public void onDestroy() {
		super.onDestroy();
		if (xGatt != null) {
			xGatt.close();
		}
		if (this.handlerThread != null) {
			this.handlerThread.quit();
			this.handlerThread = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case BleUtils.CMD_START_SCAN_DEV: {
			setmBleStatus(BleStatus.ScanDev);
		}
			break;
		case BleUtils.CMD_CONNECT_DEV: {
			if (xGatt == null) {
				xGatt = new GattCallback().NCallback(this);
			}
			isDenglu = false;
			xGatt.read(readUUID()).write(writeUUID())
					.connect(BaseService.this, device);
		}
			break;
		// Fires 10 s after find() and reports LinkOutTime only if the device is still not
		// connected by then.
		case BleUtils.MARK_CONNECT_DEV_TIME_OUT: {
			if (connected()) {
			} else {
				setmBleStatus(BleStatus.LinkOutTime);
			}
		}
			break;
		case BleUtils.CLM:
		case BleUtils.MARK_LEAVE_DATA_TIME_OUT:
			writeCmd();
			break;
		case BleUtils.CMD_WRITE_DATA: {
			byte[] values = (byte[]) msg.obj;
			if (xGatt != null) {
				xGatt.write(values);
			}
		}
			break;
		case BleUtils.Clming_outTime:
			if (mBleStatus == BleStatus.Clming) {
				setmBleStatus(BleStatus.ClmFail);
			}
			break;
		}
		return true;
	}


	/**
	 * A null name counts as not found; NoDev is reported only when no device was held before, so a
	 * failed retry keeps the earlier device.
	 */
	public boolean find(String devName, String address, BluetoothDevice device) {
		if (devName == null) {
			if (this.device == null)
				setmBleStatus(BleStatus.NoDev);
			return false;
		}
		this.device = device;
		setmBleStatus(BleStatus.FindDev);
		mHandler.sendEmptyMessageDelayed(BleUtils.MARK_CONNECT_DEV_TIME_OUT, 10000);
		mHandler.sendEmptyMessage(BleUtils.CMD_CONNECT_DEV);
		return true;
	}

	public void onConnect() {
		isConnected = true;
	}

	abstract int devType();

	abstract String devUUID();

	abstract String readUUID();

	abstract String writeUUID();

	abstract void writeCmd();

	abstract void clm();

	abstract void changeStatus(BleStatus status);

	abstract String devName();

	abstract String devMac();

	public void onDisconnect() {
		isConnected = false;
		setmBleStatus(BleStatus.CloseDev);
	}

	@Override
	public void onReadCallback() {
		BleLogUtil.d("onReadCallback");
	}


	@Override
	public void onServicesDiscovered() {
		// Discovery ends the connect timeout; the measure step follows 2 s later, through CLM for
		// devType below 3 and through CLMINIT otherwise.
		mHandler.removeMessages(BleUtils.MARK_CONNECT_DEV_TIME_OUT);
		if (devType < 3) {
			mHandler.sendEmptyMessageDelayed(BleUtils.CLM, 2000);
		} else {
			mHandler.removeMessages(BleUtils.CLMINIT);
			mHandler.sendEmptyMessageDelayed(BleUtils.CLMINIT, 2000);
		}

	}


	public void write(byte[] bytes) {
		Message.obtain(mHandler, BleUtils.CMD_WRITE_DATA, 0, 0, bytes).sendToTarget();
	}


	public void write(byte[] bytes, long dealy) {
		// Message.obtain with a null target still works here because sendMessageDelayed assigns
		// mHandler as the target.
		mHandler.sendMessageDelayed(
				Message.obtain(null, BleUtils.CMD_WRITE_DATA, 0, 0, bytes), dealy);
	}

	@Override
	abstract public void onRead(byte[] bytes);

	public BleStatus getmBleStatus() {
		return mBleStatus;
	}

	public void setmBleStatus(BleStatus mBleStatus) {
		// changeStatus runs only on a real change, but the Clming timer below is re-armed even
		// when Clming is set again.
		if (this.mBleStatus != mBleStatus) {
			this.mBleStatus = mBleStatus;
			changeStatus(mBleStatus);
		}

		// Each Clming entry restarts a 5 s timer, and leaving Clming cancels it; if the timer
		// fires while the status is still Clming, the status becomes ClmFail.
		if (this.mBleStatus == BleStatus.Clming) {
			mHandler.removeMessages(BleUtils.Clming_outTime);
			mHandler.sendEmptyMessageDelayed(BleUtils.Clming_outTime, 5000);
		} else {
			mHandler.removeMessages(BleUtils.Clming_outTime);
		}
	}
}

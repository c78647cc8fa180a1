/*
 * Runs a bound Android service that connects to a blood pressure monitor over BLE GATT, logs in,
 * starts a measurement, and receives both the live result and a block-by-block recording. Connect
 * and login timeouts, the GATT connect, outgoing writes and parsing of incoming bytes all run as
 * messages 0 to 4 on one HandlerThread, so they share the service's state on a single thread.
 * Incoming notification bytes go through MessageFactory into MessageBean frames, and doit acts on
 * each frame by its command. Status changes reach the UI through the BpV callback set with setBpV.
 * A finished recording is written to a file, saved, and handed to an upload service.
 */
package ble.bp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;

import ble.BleEventListener;
import ble.BleWhatInfo;
import ble.DevManager;
import ble.XGattCallback;
import ble.crc.TimeMessage;
import ble.util.BitMap;

import com.bean.BpBean;
import com.bean.NewBpBean;
import com.blen.BgHandler;
import com.evmelor.user.R;
import com.telbelix.UpdateDataService;
import com.user.Configs;
import com.ralvoro.FormatUtils;
import com.ralvoro.IOUtils;
import com.ralvoro.UiHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.UUID;

public class BpService extends Service implements Handler.Callback, BleEventListener,
		BleWhatInfo {
	/**
	 * Frame for command 0x11 with the single parameter byte 1, built once; writeCmd sends it after
	 * login.
	 */
	final static byte[] NBLOODCMD = new MessageBean((byte) 0x11, new byte[] {
			(byte) 0x01 }).toBytes();

	public class LocalBinder extends Binder {
		public BpService getService() {
			return BpService.this;
		}
	}

	LocalBinder localBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	BpV bpV;

	public void setBpV(BpV u) {
		this.bpV = u;
	}

	public static interface BpV {
		void initBg(BpStatus s);
	}

	/**
	 * Forwards a status to the registered BpV; does nothing if none is set.
	 */
	public void init(BpStatus f) {
		if (bpV != null) {
			bpV.initBg(f);
		}
	}

	/**
	 * Created in onCreate on the looper of ht, so start and the GATT callbacks need onCreate to
	 * have run first.
	 */
	private Handler mHandler;
	private HandlerThread ht;
	public static final UUID NewBpRead = UUID
			.fromString("d44bc439-abfd-45a2-b575-925416129601");
	public static final UUID NewBpWrite = UUID
			.fromString("d44bc439-abfd-45a2-b575-925416129600");
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteCh;
	/**
	 * Takes this service as its listener and delivers GATT events to the BleEventListener methods
	 * below.
	 */
	private XGattCallback mBpGattCallback = new XGattCallback(this);
	/**
	 * Set from the GATT callbacks, unlike connected(), which asks BluetoothManager for the live
	 * state.
	 */
	boolean isConnected = false;
	MessageFactory mf = MessageFactory.create();
	public TimeMessage tm = null;

	@Override
	public void onCreate() {
		super.onCreate();
		ht = new HandlerThread("ble");
		ht.start();
		mHandler = new Handler(ht.getLooper(), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing the link and quitting the looper drops any timeouts or writes still queued.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		if (ht != null) {
			ht.quit();
			ht = null;
		}
	}

	private BluetoothDevice device;

	/**
	 * Returns true only if the link is up and login is done, and then just resends the measurement
	 * command; otherwise it starts a (re)connect, returns false, and reports progress through BpV.
	 */
	public boolean start() {
		if (isConnected && isDenglu) {
			clm();
			return true;
		}
		// Connects to the MAC stored in DevManager when no device is cached or the stored MAC has
		// changed; an empty MAC aborts.
		if (checkDev()) {
			if (TextUtils.isEmpty(devMac()))
				return false;
			BluetoothDevice de = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(devMac());
			find(de);
		} else {
			find(device);
		}
		return false;
	}

	private void find(BluetoothDevice d) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		device = d;
		devId = DevManager.getBpNumber();
		// Message 0 is a 10 s connect timeout and message 1 connects now; onPeripheralConnected
		// removes message 0.
		mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
		mHandler.sendEmptyMessage(1);
	}

	private boolean checkDev() {
		if (device == null)
			return true;
		return !devMac().equals(device.getAddress());
	}

	private String devMac() {
		return DevManager.getBpMac();
	}

	private void clm() {
		if (isDenglu) {
			writeCmd();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Reports a timeout only if the GATT state is still not connected.
			if (!connected())
				init(BpStatus.ConnectTimeOut);
			break;
		case 1:
			init(BpStatus.FondDev);
			mBluetoothGatt = device.connectGatt(this, false, mBpGattCallback);
			// A new link has to log in again, so the flag is cleared until command 1 arrives.
			isDenglu = false;
			break;
		case 2:
			byte[] s = (byte[]) msg.obj;
			onWrite(s);
			break;
		case 3:
			// 登录超时
			init(BpStatus.LoginTimeOut);
			break;
		case 4:
			byte[] ms = (byte[]) msg.obj;
			// Bytes are fed one at a time, so a frame may span several notifications; a bean comes
			// back only when a frame is complete.
			for (byte b : ms) {
				MessageBean m = mf.init(b);
				if (m != null) {
					doit(m);
				}
			}
			break;
		}
		return true;
	}

	private void writeCmd() {
		init(BpStatus.Clming);
		// Sent with a 1000 ms delay.
		write(NBLOODCMD, 1000);
	}

	/**
	 * Splits the data into BLE writes of at most 20 bytes, e.g. 45 bytes go out as 20, 20 and 5.
	 * It sleeps 10 ms between chunks but not after the last. It stops if the write characteristic
	 * hasn't been found yet. The sleep blocks only the handler thread.
	 */
	private void onWrite(byte[] values) {
		int leni = values.length;
		int curbuffsize = Math.min(20, leni);

		int index = 0;
		for (; curbuffsize > 0; curbuffsize = Math.min(20, leni)) {
			byte[] v = new byte[curbuffsize];
			System.arraycopy(values, index, v, 0, curbuffsize);
			if (mWriteCh == null) {
				return;
			}
			mWriteCh.setValue(v);
			if (mBluetoothGatt != null)
				mBluetoothGatt.writeCharacteristic(mWriteCh);
			index += curbuffsize;
			// The two differ only while more bytes remain after this chunk.
			if (leni != curbuffsize) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			leni -= curbuffsize;
		}
	}

	public boolean connected() {
		return isConnected(this, device);
	}

	/**
	 * Returns false for a null device or a missing BluetoothManager; otherwise compares the GATT
	 * profile state with STATE_CONNECTED.
	 */
	public static boolean isConnected(Context context, BluetoothDevice device) {
		if (device == null) {
			return false;
		}
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);

		if (bluetoothManager == null)
			return false;
		int i = bluetoothManager.getConnectionState(device,
				BluetoothProfile.GATT);

		return i == BluetoothProfile.STATE_CONNECTED;
	}

	/**
	 * Set when command 1 is handled, cleared on each new connect or failed connect; clm sends
	 * nothing while it is false.
	 */
	private boolean isDenglu;

	@Override
	public void onPeripheralConnected() {
		isConnected = true;
		// Cancels the connect timeout and arms an 8 s login timeout, which doit removes when
		// command 1 arrives.
		mHandler.removeMessages(0);
		init(BpStatus.Logining);
		mHandler.sendEmptyMessageDelayed(3, 8 * 1000);
	}

	@Override
	public void onFailConnectPeripheral() {
		isConnected = false;
		isDenglu = false;
		init(BpStatus.ConnectTimeOut);
	}

	// Characteristic
	@Override
	public void onCharacteristicsFound(BluetoothGattCharacteristic ch) {
		UUID uuid = ch.getUuid();
		// Hands the notify characteristic to the callback's read and keeps the write
		// characteristic for onWrite.
		if (uuid.equals(NewBpRead)) {
			mBpGattCallback.read(ch);
		} else if (uuid.equals(NewBpWrite)) {
			this.mWriteCh = ch;
		}

	}

	@Override
	public void onDiscoveredComplete() {
	}

	@Override
	public void onWriteComplete() {
	}

	@Override
	public void onPeripheralFound() {
	}

	@Override
	public void onServiceFound(String server) {
	}

	public boolean isC() {
		return isConnected;
	}

	@Override
	public void onCharacteristicsRetreived(byte[] ds) {

		if (mHandler != null) {
			// Moves the raw bytes onto the handler thread as message 4, so parsing never overlaps
			// writes or state changes.
			Message msg = Message.obtain(null, 4, ds);
			mHandler.sendMessage(msg);
		}

	}

	private void doit(MessageBean mb) {

		switch (mb.cmd) {
		case 1:
			// Login: the reply carries the current time in 7 bytes. The year is an offset from
			// 2000 (2024 gives 24). Time.month starts at 0, hence the +1. The login timeout is
			// then cancelled and the measurement command is queued.
			Time t = new Time();
			t.setToNow();
			final byte[] td = new byte[7];
			td[0] = (byte) (t.year - 2000);
			td[1] = (byte) (t.month + 1);
			td[2] = (byte) t.monthDay;
			td[3] = (byte) t.hour;
			td[4] = (byte) t.minute;
			td[5] = (byte) t.second;
			td[6] = 1;
			write(new MessageBean(mb.cmd, td).toBytes());
			
			if(mHandler!=null) {
				mHandler.removeMessages(3);
				isDenglu =true;
				clm();
			}
			break;
		case 24:
			// Only a 2-byte parameter is read; its second byte is kept in eng.
			if (mb.param != null && mb.param.length == 2) {
				ByteBuffer b = ByteBuffer.wrap(mb.param).order(
						ByteOrder.LITTLE_ENDIAN);
				b.get();
				eng = b.get();
			}
			break;
		case 3:
			final byte[] ps = mb.param;
			final short index = mb.seq;
			// One recording block per seq in 0..255, marked in the bitmap and stored at that
			// index.
			if (ps == null || index < 0 || index >= BIT_COUNT) {
				break;
			}
			bitmap.setBit(index);
			bitmap.putData(index, ps);
			break;
		case 4:
			// Header of at least 28 little-endian bytes: timestamp int, four shorts, humidity, a
			// skipped byte, h24Flag, three shorts, length int, pointNum, a skipped byte, xlbqFlag,
			// which sums to 4+8+3+6+4+3 = 28.
			if (mb.param == null || mb.param.length < 28) {
				break;
			}

			ByteBuffer b = ByteBuffer.wrap(mb.param).order(
					ByteOrder.LITTLE_ENDIAN);
			int timestamp = b.getInt();
			short shr = b.getShort();
			short dia = b.getShort();
			short heartRate = b.getShort();
			short temperature = b.getShort();
			byte humidity = b.get();
			b.get();
			byte h24Flag = b.get();
			short ccData = b.getShort();
			short dc30 = b.getShort();
			short dc200 = b.getShort();
			int length = b.getInt();
			byte pointNum = b.get();
			b.get();
			byte xlbqFlag = b.get();
			nbb = new NewBpBean();
			nbb.setCCData(String.valueOf(ccData));
			nbb.setDC200(String.valueOf(dc200));
			nbb.setDC30(String.valueOf(dc30));
			// A device id starting with "P1" selects HM113B and adds the extra fields; temperature
			// comes in tenths, so 365 becomes 36.5.
			if (devId.startsWith("P1")) {
				nbb.setDeviceType("HM113B");
				nbb.setH24Flag(String.valueOf(h24Flag));
				nbb.setHumidity(String.valueOf(humidity));
				double celsius = temperature * 1.0 / 10.0;
				nbb.setTemperature(String.valueOf(celsius));
			} else {
				nbb.setDeviceType("HM116B");
			}
			nbb.setHeartRate(String.valueOf(heartRate));
			nbb.setLength(String.valueOf(length));
			nbb.setMesureTime(getTime(timestamp));
			nbb.setPointNum(String.valueOf(pointNum));
			nbb.setShr(String.valueOf(shr));
			nbb.setXlbqFlag(String.valueOf(xlbqFlag));

			nbb.setUserNo(Configs.getMemberNo());

			nbb.setDia(String.valueOf(dia));
			nbb.setDeviceId(devId);

			// A fresh bitmap starts each transfer, with the raw header kept to be written first in
			// the file; the header is acknowledged with the same command and no parameter.
			bitmap = new BitMap(BIT_COUNT, true);
			bitmap.head = mb.param;

			write(new MessageBean(mb.cmd, null).toBytes());

			break;
		case 5:
			// seq is the number of blocks and may equal BIT_COUNT; the file is written only when
			// testAllBits reports the transfer complete.
			if (mb.seq < 0 || mb.seq > BIT_COUNT) {
				break;
			}
			bitmap.setLastBitIndex(mb.seq);
			if (bitmap.testAllBits()) {
				final File file = IOUtils.getFile("bp", nbb.getMesureTime());
				// Copies taken now so that a new header arriving during the background write can't
				// change what gets saved.
				final BitMap tempB = bitmap;
				final NewBpBean tempNbb = nbb;
				BgHandler.getIntance().post(new Runnable() {
					@Override
					public void run() {
						BufferedOutputStream bos = null;
						try {
							bos = new BufferedOutputStream(
									new FileOutputStream(file));
							bos.write(tempB.head);
							int lastBitIndex = tempB.lastBitIndex;
							for (int i = 0; i < lastBitIndex; i++) {
								bos.write(tempB.datas[i]);
							}
						} catch (Throwable e) {
						} finally {
							IOUtils.close(bos);
						}
						// Records the file path, saves the bean, then starts UpdateDataService.
						tempNbb.setFileName(file.getAbsolutePath());
						tempNbb.saveOrUpdate();
						// 上传
						startService(new Intent(BpService.this,
								UpdateDataService.class));
					}
				});
				System.out.println(" 接受数据完毕 ");
			} else {
				System.out.println(" 接受数据失败 ");
			}

			// The reply goes out whether or not the transfer completed, carrying seq and the
			// bitmap's bits.
			write(new MessageBean(mb.cmd, mb.seq, bitmap.getBits()).toBytes());
			break;
		case 7:
			// Fails on state 0 or on fewer than 7 bytes: one flag byte plus three shorts.
			if (mb.state == 0 || mb.param == null || mb.param.length < 7) {
				init(BpStatus.Fail);
			} else {
				ByteBuffer bst = ByteBuffer.wrap(mb.param).order(
						ByteOrder.LITTLE_ENDIAN);
				//标记
				bst.get();
				bp.setShr(""+bst.getShort());
				bp.setDia(""+bst.getShort());
				bp.setHr(""+bst.getShort());
				init(BpStatus.Success);
			}
			break;

		case 8:
			// Answered with four zero bytes.
			ByteBuffer bw = ByteBuffer.allocate(4).order(
					ByteOrder.LITTLE_ENDIAN);
			bw.putInt(0);
			write(new MessageBean(mb.cmd, bw.array()).toBytes());
			break;
		case 21:
			UiHandler.create(R.layout.act_amb_bp).send();
			break;
		case 22:
			// The parsed time is kept in tm and also passed to the UI.
			tm = new TimeMessage();
			tm.init(mb.param);
			UiHandler.create(R.layout.act_amb_bp).obj(tm).send();
			break;
		}
	}

	public BpBean getResult() {
		return bp;
	}

	/**
	 * Stays -1 until a command 24 arrives.
	 */
	int eng = -1;
	private static final int BIT_COUNT = 256;
	/**
	 * Placeholder until the first command 4 replaces it.
	 */
	BitMap bitmap = new BitMap(BIT_COUNT, false);
	/**
	 * Filled by command 7 and returned by getResult.
	 */
	BpBean bp = new BpBean();
	private NewBpBean nbb;
	private NewBpBean oldtempNbb;
	private String devId;
	/**
	 * Every write is queued as message 2 so onWrite runs on the handler thread.
	 */
	private void write(byte[] values) {
		Message msg = Message.obtain(null, 2, values);
		mHandler.sendMessage(msg);
	}

	private void write(byte[] values, int time) {
		Message msg = Message.obtain(null, 2, values);
		mHandler.sendMessageDelayed(msg, time);
	}

	/**
	 * Takes seconds, subtracts 8 hours (28800 s), then builds a Date. getYear counts from 1900, so
	 * any result before 2017, such as one from a zero timestamp, falls back to the current time.
	 */
	public String getTime(int time) {
		Date d = new Date(((long) (time - 8 * 60 * 60)) * 1000);
		if (d.getYear() < 117) {
			return FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss");
		} else {
			return FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", d);
		}
	}
}

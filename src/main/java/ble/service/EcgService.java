/*
 * Runs a bound Android service that talks to an ECG device over BLE and serves two device
 * families. Device types below 3 send fixed 16-byte frames, which doitOld decodes, and the phone
 * records them locally. Newer types stream bytes that messageFactory assembles into MessageBean
 * packets, which doit dispatches by command code. onStartCommand's TAG extra picks either a local
 * recording (init, then initSave and save) or an on-device recording started by startCmd, whose
 * replies move EcgSave's state from 0 to 1 to 2. Decoded samples and the shared EcgStatus es go to
 * the UI through UiHandler, and delayed mHandler messages drive heart-rate updates, command gating
 * and resends.
 */
package ble.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import ble.BleLogUtil;
import ble.BleStatus;
import ble.BleUtils;
import ble.DevManager;
import ble.EcgSave;
import ble.HeartData;
import ble.crc.MessageBean;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.user.Configs;
import com.evmelor.portal.app.Cache;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.HashMap;

public class EcgService extends BaseService {
	
	/**
	 * Message codes at the top of the int range stay clear of the BleUtils codes this class also
	 * handles, such as MARK_LEAVE_DATA_TIME_OUT and CLMINIT.
	 */
	public static final int HeartCmd = Integer.MAX_VALUE;
	/**
	 * Posted 2 s after startCmd clears isCmd; handling it sets isCmd back so startCmd can send
	 * again.
	 */
	public static final int StartCmd = HeartCmd -1;
	public static final int GetHistoryCmd = HeartCmd -2;
	
	/**
	 * Written to older device types by clm, and by writeCmd only while connected.
	 */
	public static final byte[] ECGCMD = new byte[]{0x77,0x14,0x0,0x0};
	/**
	 * Passed to DevManager so every UUID lookup selects the ECG device entries.
	 */
	final boolean isEcg = true;
	
	
	LocalBinder localBinder = new LocalBinder();
	/**
	 * One instance is mutated in place and reposted to the UI after each status change.
	 */
	EcgStatus es = new EcgStatus();
	/**
	 * Gathers decoded samples from doitOld; heart() turns them into a rate.
	 */
	HeartData hd = new HeartData();		
	
	public class LocalBinder extends Binder {
		public EcgService getService(){	return EcgService.this;}
	}
	
	public EcgService() {} 
	
	@Override
	public void onCreate() {
		super.onCreate();
		messageFactory.setEcg();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With device type 0 the TAG extra is ignored and only the base handling runs.
		if(devType() == 0) {return super.onStartCommand(intent, flags, startId);}
		if(intent != null) {
			// A missing TAG defaults to 0, the same as a local ECG start.
			int type = intent.getIntExtra("TAG", 0);
			switch (type) {
			case 0: //心电本地
				start();
				break;
			case 1://手持,本地
				start(true);
				break;
			case 2: //手持,不保存
				start(false);
				break;
			case 3: //历史记录
				startCmd(false);
				// After the request is written the saved state is reset to 0, which a later start
				// reply (cmd 33) needs before it can move to 1.
				EcgSave.getInstance().setEcgSave(0);
				break;
			case 4: //历史记录
				startCmd(false);
				break;

			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent arg0) { return localBinder;}
	
	@Override
	void clm() { 
		if(devType() < 3) write(ECGCMD); 		
	} 
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == StartCmd) {
			isCmd = true;
		}else if (msg.what == HeartCmd) {
			heart();
		}else if (msg.what == BleUtils.CLMINIT) {
			initClm();
		}else if (msg.what == whatSend) {
			if(mb != null) {
				doit(mb);
			}
		}else {
			return super.handleMessage(msg);
		}
		return true;
	}
	
	public void heart() {
		double[] data = hd.toData();
		if(data != null) {
			es.initStartValue = BleUtils.Analysis(data);
		}else {
			es.initStartValue = 0;
		}
	}
	@Override
	String devUUID() { return DevManager.getUUID(isEcg); }
	
	@Override
	String readUUID() { return DevManager.getReadUUID(isEcg); }
	
	@Override
	String writeUUID() { return DevManager.getWriteUUID(isEcg); }
	
	@Override
	String devName() { return DevManager.getECGDevName(); }
	
	@Override
	int devType() { return DevManager.getEcgDevType(); }

	@Override
	public void onRead(byte[] data) {
		if(devType < 3) {
			if(data.length == 16) {doitOld(data);}
			// At most one HeartCmd is pending, so the rate is recomputed about every 2 s while
			// linked and unloaded.
			if(es.isLink && es.isNoLoading && !mHandler.hasMessages(HeartCmd)) mHandler.sendEmptyMessageDelayed(HeartCmd, 2000);
		}else {
			doitNew(data);
		}
	}
	private void doitOld(byte[] data) {
		// The data timeout is re-armed on every frame, so it fires only after 1 s with no frame.
		mHandler.removeMessages(BleUtils.MARK_LEAVE_DATA_TIME_OUT);
		// Re-armed on every frame, so it fires only 1 s after the last frame.
		mHandler.sendEmptyMessageDelayed(BleUtils.MARK_LEAVE_DATA_TIME_OUT, 1000);
		es.isData = true;
		int[] tempbuffer  = new int[8]; 
		// Bytes 6 to 15 hold 10 bytes, which decode at 5 bytes per 4 values into the 8 ints of
		// tempbuffer.
		BleUtils.DecodeData5BTo4W(6, data, tempbuffer);
		
		es.isNoLoading = data[2] == 0;
		// The sign bit of byte 5 is the link flag and its low 7 bits go to eng; for example 0x85
		// gives isLink true and eng 5.
		es.isLink = data[5] < 0;
		es.eng = data[5] & 0x7F;
		
		if(es.isLink && es.isNoLoading) {
			//预处理
			es.cd.add(data,6,10);
			hd.add(tempbuffer);
			if(es.isSaving) {
				// When cd reports no remaining length, the configured recording length is reached
				// and the recording is closed and saved.
				if(es.cd.getLeaveLength() <= 0) initSave();
			}
			UiHandler.create(R.id.data_ecg).obj(tempbuffer).send();
		}else {
			// Losing link or load ends any recording in progress and clears the buffer.
			initSave();
		}
		es.isNewDev = false;
		UiHandler.create(R.layout.act_ecg_).obj(es).send();
	}
	/**
	 * Starts a recording only if data has arrived, link and no-load both hold and no recording is
	 * running; the return value tells the caller whether the device is streaming.
	 */
	public boolean init() {
		if(es.isData && es.isLink && es.isNoLoading && !es.isSaving) {
			int length = Configs.getEcglength();
			es.cd.setLength(length);
			es.cd.save();
			es.isSaving = true;
			es.isHotry = true;
			ecgBean = new EcgBean();
			ecgBean.setUserNo(Configs.getMemberNo());
			saveTime = System.currentTimeMillis();
		}
		return es.isData;
	}
	@Override
	void changeStatus(BleStatus status) {
		// On close, newer devices also close EcgSave; any local recording is flushed either way.
		if(status == BleStatus.CloseDev) {
			if(devType() > 2) {
				EcgSave.getInstance().close();
			}
			initSave();
		}
		UiHandler.create(R.layout.act_ecg_).obj(status).send();
	}
	@Override
	void writeCmd() {
		if(connected()) write(ECGCMD);
	}
	
	/** 是否在获取设备状态 */
	boolean isCmd = true;
	MessageBean mb;
	int whatSend;
	private long saveTime;
	long timeGetData = 0;
	/**
	 * Maps a chunk index to up to 128 bytes of the firmware asset; doitFile fills it and cmds 39
	 * and 40 send from it.
	 */
	HashMap<Integer, byte[]> dataBuffer = new HashMap<>();
	int fileCount;
	int version;
	public void doitNew(byte[] data) {
		es.isNewDev = true;
		for (int i = 0; i < data.length; i++) {
			// messageFactory keeps partial packet state between bytes and returns a bean only when
			// one is complete.
			MessageBean e = messageFactory.init(data[i]);
			if(e != null) doit(e);	
		}
	}
	/**
	 * Splits the asset into numbered 128-byte chunks, trimming the last: for 300 bytes that is
	 * 128, 128 and 44, with fileCount 3 and 300 returned.
	 */
	public int doitFile() throws IOException {
		InputStream open = getAssets().open("hm502b5_1.0.1.bin");
		byte[] temp = new byte[128];
		int length = 0;
		int index = 0;
		int len;
		while ((len = open.read(temp)) != -1) {
			if(len == 128) {
				dataBuffer.put(index, temp);
				// A fresh array is needed because the stored one would otherwise be overwritten by
				// the next read.
				temp = new byte[128];
			}else {
				byte[] temp2 = new byte[len];
				System.arraycopy(temp, 0, temp2, 0, len);
				dataBuffer.put(index, temp2);
			}
			length += len;
			index ++;
		}
		fileCount = index;
		return length;
	}
	private void doit(MessageBean e) {
		
		if(e.cmd != 0x23) System.out.println(e);
		EcgSave ecgSave = EcgSave.getInstance();
		switch (e.cmd) {
		case 33: {//开始指令应答
			// A first param byte of 1 while the state is 0 records the device and the timestamp
			// startCmd sent, and moves the state to 1.
			if(ByteBuffer.wrap(e.param).order(ByteOrder.LITTLE_ENDIAN).get() == 1 && ecgSave.isEcgSave() == 0) {
				ecgSave.setDev(device);
				ecgSave.setEcgSave(1);
				ecgSave.setEcgSaveTime(save24Time);
			}
			break;
		}
		case 36: {//历史 
			ByteBuffer bb = ByteBuffer.wrap(e.param).order(ByteOrder.LITTLE_ENDIAN);
			// The param is an 8-byte little-endian time followed by an int; a time different from
			// the one last stored in EcgSave resets the state to 0.
			long time = bb.getLong();
			BleLogUtil.d("ecg", "time = " + time);
			ecgSave.setDataAll(bb.getInt());
			ecgSave.setHistoryLastIndex(e.seq);
			if(time != ecgSave.getEcgSaveTime()) ecgSave.setEcgSave(0);
			break;
		}
		case 37: {
			try {
				if(ecgSave.isEcgSave() == 2) {
					// Each saved history packet replaces whatSend, so an end-of-transfer resend
					// already scheduled under the old id is passed to the base handler instead.
					whatSend = UiHandler.generateViewId();
					ecgSave.save(e);
				}
			} catch (IOException ex) {ex.printStackTrace();}
			break;
		}
		case 35: {//实时 
			ByteBuffer bb = ByteBuffer.wrap(e.param).order(ByteOrder.LITTLE_ENDIAN);
			es.eng = bb.get();
			es.eng = es.eng > 100 ? 100 : es.eng;
			es.isNoLoading = bb.get() == 0;
			es.isLink = bb.get() == 0;
			int heart = bb.getInt();
			// The stored rate changes only on a positive value, so a zero keeps the last one.
			if(heart > 0) es.initStartValue = heart;
			
			if(e.state == 1) {
				es.isDeviceSaving = true;
				if(e.seq > 0) ecgSave.setcjIndex(e.seq);
			}else {
				// version is taken from the first non-saving packet with a nonzero seq; only when
				// that value is 100 is the asset loaded and its total length sent as 0x27.
				if(version == 0 && (version = e.seq) == 100) {
					try {
						int length = doitFile();
						byte[] bytes1 = new MessageBean((byte) 0x27, length, null).toBytes(true);
						write(bytes1);
					} catch (IOException e2) {e2.printStackTrace();}
				}
				es.isDeviceSaving = false;
				if(ecgSave.isEcgSave() == 1) {
					ecgSave.setEcgSave(2);
					// The cast applies to the cached value and the rest is int math: the default
					// 70 gives 490 / 6 = 81.
					int time = (int) Cache.create().getLong("BLE_TIME", 70) * 7/6;
					byte[] bytes = new byte[]{0x01};
					byte[] bytes1 = new MessageBean((byte) 0x24, time, bytes).toBytes(true);
					write(bytes1);
				}
			}
			es.ecgSaveState = ecgSave.isEcgSave();
			UiHandler.create(R.layout.act_ecg_).obj(es).send();
			// The samples begin at offset 7, after 3 status bytes and the 4-byte rate.
			if((e.param.length > 7)) {
				int[] data = new int[128]; // 读取的ECG原始数据
				BleUtils.DecodeData5BTo4W(7, e.param, data);
				UiHandler.create(R.id.data_ecg).obj(data).send();
			}
			break;
		}
		case 39: {//文件
			// Chunk i is written with delay i * 100, and the 0x28 end marker with fileCount
			// follows after the last chunk.
			for (int i = 0; i < fileCount; i++)  write(new MessageBean((byte) 0x27, i, dataBuffer.get(i)).toBytes(true),i * 100);
			byte[] bytes1 = new MessageBean((byte) 0x28, fileCount, null).toBytes(true);
			write(bytes1,fileCount * 100);
			break;
		}
		case 40: {//补包
			ByteBuffer bb = ByteBuffer.wrap(e.param).order(ByteOrder.LITTLE_ENDIAN);
			// The request lists count chunk indexes of 2 bytes each; those chunks are resent with
			// staggered delays, then 0x28 again.
			int count = bb.get();
			for (int i = 0; i < count; i++) {
				int index = bb.getShort();
				write(new MessageBean((byte) 0x27, index, dataBuffer.get(index)).toBytes(true),i * 100);
			}
			byte[] bytes1 = new MessageBean((byte) 0x28, fileCount, null).toBytes(true);
			write(bytes1,count * 100);
			break;
		}
		case 38: {//数据传输完毕
			mb = e;
			byte[] bytes = EcgSave.getInstance().getEnd();
			byte[] bytes1 = new MessageBean(e.cmd,0,bytes).toBytes(true);
			write(bytes1);
			// Unless the built reply is exactly 12 bytes, the packet is processed again after
			// 8000.
			if(bytes1.length != 12) {
				whatSend = UiHandler.generateViewId();
				mHandler.sendEmptyMessageDelayed(whatSend,8000);
			}
			break;
		}
		default:
			break;
		}
	}

	public void start(boolean isHotry) {
		// Nothing happens unless the base start() succeeds; older types always record locally.
		if(start()) {
			if(devType < 3) {
				init();
			}else {
				if(isHotry) {
					int isEcgSaveStatus = EcgSave.getInstance().isEcgSave();
					// The on-device recording is requested only when no save state is active.
					if(isEcgSaveStatus == 0) {
						startCmd(true);
					}
				}else {
					init();
				}
			}
		}
	}
	
	private long save24Time;
	public void startCmd(boolean is24) {
		if(isCmd) {
			mHandler.sendEmptyMessageDelayed(StartCmd, 2000);
			isCmd = false;
			// Payload is 9 bytes: a flag byte, then the 8-byte little-endian timestamp that cmd 33
			// stores and cmd 36 compares against.
			ByteBuffer allocate = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
			byte b = (byte)(is24?1:0);
			allocate.put(b);
			save24Time = System.currentTimeMillis();
			allocate.putLong(save24Time);
			BleLogUtil.d("ecg", "save24Time = " + save24Time);
			byte[] bytes = allocate.array();
			byte[] bytes1 = new MessageBean((byte) 0x21, 0, bytes).toBytes(true);
			write(bytes1);
		}
		
	}

	public void initSave() {
		// The buffer is cleared even when no recording was running.
		if(es.isSaving) {es.isSaving = false;			save();		}
		es.cd.init();
	}
	private EcgBean ecgBean;
	
	/************************************
	 * 保存ecg文件
	 * @return 保存成功(true),保存失败(false)
	 ************************************/
	private boolean save(){
		// ecgBean exists only between init() and the next save, so a repeated call returns false.
		if(ecgBean == null) return false;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		boolean isSave = false;
		// 1 when the recording was too short and its file was deleted
		int result = 0;
		try {
			// The file is named from the current time, not from saveTime.
			File file = BleUtils.getFile(System.currentTimeMillis());
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			byte[] bb = es.cd.toByte();
			bos.write(bb);
			bos.flush();
			ecgBean.setLat(Cache.create().get("Latitude"));
			ecgBean.setLon(Cache.create().get("Longitude"));
			ecgBean.setLeads("1");
			ecgBean.setFileName(file.getAbsolutePath());
			ecgBean.setEndTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));
			ecgBean.setTakeTime(ecgBean.getStartTime());
			// 30 or less deletes the file and reports 1; otherwise the bean is stored only when a
			// device number is known.
			if(ecgBean.getLongTime() <= 30) {
				file.delete();
				result = 1;
			}else {
				String ecgNumber = DevManager.getEcgNumber();
				if(ecgNumber != null) {
					ecgBean.setDeviceNo(ecgNumber);
					isSave = ecgBean.saveOrUpdate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs even after an exception, so the buffer is always cleared and the UI always gets
			// a result; removing the pending one first leaves only the newest.
			es.cd.init();
			UiHandler.remove(R.id.save);
			UiHandler.create(R.id.save).arg1(result).send();
			try {
				if(bos != null) bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Clearing the bean makes a repeated call return false until init creates a new one.
		ecgBean = null;
		return isSave;
	}
	
	@Override
	public void onReadCallback() {
		super.onReadCallback();
		// The returned type is not used here.
		devType();
	}
	
	public void initClm() {
		EcgSave.getInstance().checkStatus(device);
		// Resends the 0x24 request with the same time rule as cmd 35 when the device is already in
		// state 2.
		if(EcgSave.getInstance().isEcgSave() == 2) {
			int time = (int) Cache.create().getLong("BLE_TIME", 70) * 7/6;
			byte[] bytes = new byte[]{0x01};
			byte[] bytes1 = new MessageBean((byte) 0x24, time, bytes).toBytes(true);
			write(bytes1);
		}
	}
	@Override
	String devMac() {
		return DevManager.getEcgMac();
	}
	
}

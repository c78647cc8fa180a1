/*
 * Assembles streamed bytes through mf into MessageBean packets and handles two of them. 0x23
 * decodes real-time samples into tempbuffer, and 0x25 updates the battery, load and link flags.
 * After either one the object posts itself to the UI. save writes cd to a file and records an
 * EcgBean, like EcgService.save.
 */
package ble.service;

import ble.BleUtils;
import ble.CircleData;
import ble.DevManager;
import ble.HeartData;
import ble.crc.MessageBean;
import ble.crc.MessageFactory;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.evmelor.portal.app.Cache;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public class NewEcgP {
	public CircleData cd = new CircleData();
	HeartData hd = new HeartData();		
	/**
	 * Reused for every real-time packet, so each decode sees only the latest 10 bytes.
	 */
	byte[] temp = new byte[10];
	public boolean isNoLoading;
	public boolean isLink;
	public boolean isData;
	public int eng;
	int initStartValue = 0;
	public int[] tempbuffer;
	MessageFactory mf;
	
	public boolean init() {
		// Returns isData whether or not the link flag holds.
		if(isData && isLink) {
		}
		return isData;
	}
	public void doitNew(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			MessageBean e = mf.init(data[i]);
			if(e != null) doit(e);	
		}
	}
	private void doit(MessageBean e) {
		switch (e.cmd) {
		case 0x23: {//实时 
			ByteBuffer bb = ByteBuffer.wrap(e.param);
			try {
				// A param shorter than 10 bytes makes this get throw, and the empty catch drops
				// that packet.
				bb.get(temp);
				// Allocated once and then overwritten by each later decode.
				if(tempbuffer == null) tempbuffer = new int[8];
				BleUtils.DecodeData5BTo4W(6, temp, tempbuffer);
				UiHandler.create(R.layout.act_ecg_).obj(this).send();
			} catch (Exception e2) {}
			break;
		}
		case 0x25: {
			ByteBuffer bb = ByteBuffer.wrap(e.param);
			eng = bb.get();
			isNoLoading = bb.get() == 0;
			isLink = bb.get() == 0;
			// After a status packet the posted object carries no samples until the next real-time
			// packet.
			tempbuffer = null;
			UiHandler.create(R.layout.act_ecg_).obj(this).send();
			break;
		}
		default:
			break;
		}
	}
	public void heart() {
		double[] data = hd.toData();
		if(data != null) {
			// With no gathered data the rate becomes 0.
			initStartValue = BleUtils.Analysis(data);
		}else {
			initStartValue = 0;
		}
	}
	public void initSave() {
		
	}
	private EcgBean ecgBean;
	
	/************************************
	 * 保存ecg文件
	 * @return 保存成功(true),保存失败(false)
	 ************************************/
	private boolean save(){
		if(ecgBean == null) return false;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		boolean isSave = false;
		// 1 when the recording was too short to be stored
		int result = 0;
		try {
			// The file name and TakeTime both come from saveTime, not from the current time.
			File file = BleUtils.getFile(saveTime);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			byte[] bb = cd.toByte();
			bos.write(bb);
			bos.flush();
			ecgBean.setLat(Cache.create().get("Latitude"));
			ecgBean.setLon(Cache.create().get("Longitude"));
			ecgBean.setLeads("1");
			ecgBean.setFileName(file.getAbsolutePath());
			ecgBean.setTakeTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(saveTime)));
			// A short recording reports 1, but the file written above stays on disk.
			if(ecgBean.getLongTime() <= 30) {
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
			// Runs even after an exception, so the buffer is cleared and the UI always receives
			// the result.
			cd.init();
			UiHandler.remove(R.id.save);
			UiHandler.create(R.id.save).arg1(result).send();
			try {
				if(bos != null) bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ecgBean = null;
		return isSave;
	}
	private long saveTime;
}

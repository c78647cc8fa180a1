/*
 * Blood-pressure subclass of BaseService that speaks two protocols chosen by devType. Below 3 it
 * uses text commands and '^'-separated text replies; otherwise it uses binary MessageBean frames
 * built byte by byte by messageFactory. In the binary protocol, command 1 completes the handshake,
 * command 4 carries a record header, and command 3 packets fill a BitMap by sequence number.
 * Command 5 checks completeness, writes the header and packets to a file on a background thread,
 * and saves the record. Results are kept as BpBean or NewBpBean, and each status change is sent to
 * the act_bp screen through UiHandler.
 */
package ble.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Time;

import ble.BleStatus;
import ble.DevManager;
import ble.crc.MessageBean;
import ble.crc.TimeMessage;
import ble.util.BitMap;

import com.bean.BpBean;
import com.bean.NewBpBean;
import com.blen.BgHandler;
import com.evmelor.user.R;
import com.telbelix.UpdateDataService;
import com.user.Configs;
import com.evmelor.portal.app.Cache;
import com.ralvoro.FormatUtils;
import com.ralvoro.IOUtils;
import com.ralvoro.UiHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

public class BpService extends BaseService {
	public final static byte[] BLOODCMD = "+MAS:0^0^A4".getBytes();
	/**
	 * Fixed at false, so the three UUID getters always ask DevManager for the non-ECG UUIDs.
	 */
	final boolean isEcg=false;
	NewBpBean newBpBean;
	LocalBinder localBinder = new LocalBinder();
	/**
	 * Collects command 3 packets; it is replaced with a fresh 160-slot map for each command 4
	 * header.
	 */
	BitMap bitmap = new BitMap(160, true);
	public IBinder onBind(Intent arg0) {
		return localBinder;
	}

	static final byte[] NBLOODCMD = new MessageBean((byte) 0x11, 0,
			new byte[] { 1 }).toBytes(false);

	/**
	 * In the binary protocol the measure command goes out only after the command 1 handshake has
	 * set isDenglu; before that, the status only shows LinkDev.
	 */
	void clm() {
		if (devType < 3) {
			writeCmd();
		} else {
			if (isDenglu) {
				setmBleStatus(BleStatus.WriteData);
				write(NBLOODCMD);
			} else {
				setmBleStatus(BleStatus.LinkDev);
			}
		}
	}

	String devUUID() {
		return DevManager.getUUID(isEcg);
	}

	String readUUID() {
		return DevManager.getReadUUID(isEcg);
	}

	String writeUUID() {
		return DevManager.getWriteUUID(isEcg);
	}

	String devName() {
		return DevManager.getBpDevName();
	}

	@Override
	int devType() {
		return DevManager.getBpDevType();
	}

	public void onRead(byte[] values) {
		if (devType < 3) {
			oldDoit(values);
		} else {
			newDoit(values);
		}
	}

	public class LocalBinder extends Binder {
		public BpService getService() {
			return BpService.this;
		}
	}

	public void oldDoit(byte[] values) {
		String data = new String(values);
		System.out.println();
		String[] strs;
		if (data.startsWith("+SLA:")) {
			data = data.substring("+SLA:".length());
			strs = data.split("\\^");
			// Example: '+SLA:3^120^80^70^X' splits into five fields, and the last one is dropped,
			// giving ints [3,120,80,70] for saveResult.
			int[] ints = new int[strs.length - 1];
			for (int i = ints.length; --i >= 0;) {
				ints[i] = FormatUtils.toInteger(strs[i], 0);
			}
			saveResult(ints);
		}
	}

	public void newDoit(byte[] byteData) {
		for (int i = 0; i < byteData.length; i++) {
			// messageFactory.init sees one byte at a time, and doit runs only for the non-null
			// beans it returns.
			MessageBean messageBean = messageFactory.init(byteData[i]);
			if (messageBean != null)
				doit(messageBean);
		}
	}


	/**
	 * ints[0] picks the outcome. 2 or 4 mark measuring and start the 5 s Clming timer; 3 or 5
	 * carry a result, where an ints[1] of 0 means failure; 6 with an ints[1] of 1 resets to INIT.
	 * A result needs at least four entries.
	 */
	protected void saveResult(int[] ints) {
		if (ints[0] == 2 || ints[0] == 4) {
			setmBleStatus(BleStatus.Clming);
		} else if (ints[0] == 3 || ints[0] == 5) {
			boolean bl = ints[1] != 0;
			if (bl) {
				bpbean = new BpBean();
				bpbean.setUserNo(Configs.getMemberNo());
				bpbean.setDt(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss"));
				bpbean.setDev(DevManager.getBpNumber());
				bpbean.setShr(String.valueOf(ints[1]));
				bpbean.setDia(String.valueOf(ints[2]));
				bpbean.setHr(String.valueOf(ints[3]));
				bpbean.setLat(Cache.create().getString("Latitude", null));
				bpbean.setLon(Cache.create().getString("Longitude", null));
				bpbean.saveOrUpdate();
				setmBleStatus(BleStatus.ClmOk);
				startService(new Intent (BpService.this, UpdateDataService.class));
			} else {
				setmBleStatus(BleStatus.ClmFail);

			}
		} else if (ints[0] == 6) {
			if (ints[1] == 1) {
				setmBleStatus(BleStatus.INIT);
			}
		}
	}

	public TimeMessage tm;
	/**
	 * Sends command 0x15 carrying the TimeMessage bytes; returns false without writing when no
	 * link is up.
	 */
	public boolean setBpAmb(TimeMessage timeMessage) {
		if (isConnected) {
			write(new MessageBean((byte) 0x15, 0, timeMessage.toBytes())
					.toBytes(false));
			return true;
		}
		return false;
	}

	private void doit(MessageBean msg) {
		switch (msg.cmd) {
		case 1: {
			Time d = new Time();
			d.setToNow();
			// The reply echoes command 1 with the phone's clock: the year minus 2000, and Time's
			// zero-based month plus one, so month index 0 is sent as 1.
			write(new MessageBean(msg.cmd, 0, new byte[] {
							(byte) (d.year - 2000),
							(byte) (d.month + 1),
							(byte) d.monthDay,
							(byte) d.hour,
							(byte) d.minute,
							(byte) d.second,
							(byte) 1 })
							.toBytes(false));
			if (!isDenglu) {
				isDenglu = true;
				setmBleStatus(BleStatus.LinkDevEd);
			}
			// When the configured name starts with R5, command 0x16 is also sent two seconds
			// later, posted on the handler thread.
			if (devName().startsWith("R5")) {
				mHandler.postDelayed(new Runnable () {
					@Override
					public void run() {
						byte[] values = new MessageBean ((byte) 0x16, 0, null).toBytes(false) ;
						write(values);
					}
				}, 2000);
			}
			break;
		}
		case 2: {
			setmBleStatus(BleStatus.Clming);
			break;
		}
		case 4: {
			// The header is little-endian and needs at least 28 bytes: an int, four shorts, three
			// bytes, three shorts, an int and three bytes. A shorter param makes the get calls
			// throw BufferUnderflowException.
			ByteBuffer bb = ByteBuffer.wrap(msg.param).order(
					ByteOrder.LITTLE_ENDIAN);
			System. out. println(Arrays. toString(msg.param ) );
			int time = bb.getInt();
			short hp = bb.getShort();
			System. out.println( hp  );
			short lp = bb.getShort();
			System. out.println( lp  );
			short hr = bb.getShort();
			System. out.println( hr  );
			short wd = bb.getShort();
			byte hd = bb.get();
			byte MTFlag = bb.get();
			byte H24Flag = bb.get();
			short CCData = bb.getShort();
			short DC30 = bb.getShort();
			short DC200 = bb.getShort();
			int Length = bb.getInt();
			byte PointNum = bb.get();
			byte HandSet = bb.get();
			byte XlbqFlag = bb.get();
			String deviceNo = DevManager.getBpNumber();
			newBpBean = new NewBpBean ();
			newBpBean.setCCData(String.valueOf(CCData));
			newBpBean.setDC200(String.valueOf(DC200));
			newBpBean.setDC30(String.valueOf(DC30));
			if (deviceNo.startsWith("P1") || deviceNo.startsWith("R5")) {
				newBpBean.setDeviceType(deviceNo.startsWith("P1") ? "HM113B1" : "HM117B1");
				newBpBean.setH24Flag(String.valueOf(H24Flag));
				newBpBean.setHumidity(String.valueOf(hd));
				// wd is in tenths, so 253 becomes "25.3".
				newBpBean.setTemperature(String.valueOf(wd * 1.0 / 10));
			} else {
				newBpBean.setDeviceType("HM116B1");
			}
			newBpBean.setHeartRate(String.valueOf(hr));
			newBpBean.setLatitude(Cache.create().get("Latitude"));
			newBpBean.setLongitude(Cache.create().get("Longitude"));
			newBpBean.setLength(String.valueOf(Length));
			newBpBean.setMesureTime(getTime(time));
			newBpBean.setPointNum(String.valueOf(PointNum));
			newBpBean.setShr(String.valueOf(hp));
			newBpBean.setXlbqFlag(String.valueOf(XlbqFlag));
			newBpBean.setUserNo(Configs.getUserNo());
			newBpBean.setDia(String.valueOf(lp));
			newBpBean.setDeviceId(deviceNo);
			// A new map per header drops any packets left from an earlier record; the raw header
			// is kept so it is written first in the file.
			bitmap = new BitMap (160, true);
			bitmap.head = msg.param;
			// Acknowledges the header with an empty command 4 frame.
			write(new MessageBean(msg.cmd, 0, null).toBytes(false));
			System.out.println(" cmd = 4  " + newBpBean);
			break;
		}

		case 5: {
			// seq here may equal datas.length because it is stored as lastBitIndex, which bounds
			// the packets written below.
			boolean seqInRange = msg.seq >= 0 && msg.seq <= bitmap.datas.length;
			if (seqInRange) {
				bitmap.setLastBitIndex(msg.seq);
			}
			if (seqInRange && bitmap.testAllBits()) {
				final File f = IOUtils. getFile ("bp", newBpBean.getMesureTime());
				// The map and bean are copied to finals because a later command 4 may replace the
				// fields before the background task runs.
				final BitMap b = bitmap;
				final NewBpBean nbb = newBpBean;
				BgHandler.getIntance().post(new Runnable() {
					public void run() {
						BufferedOutputStream bos = null;
						try {
							bos = new BufferedOutputStream(
									new FileOutputStream(f));
							bos.write(b.head);
							for (int i = 0, max = b.lastBitIndex; i < max; i++) {
								bos.write(b.datas[i]);
							}
						} catch (Throwable throwable) {
							// write failures are ignored; the record is still saved
						} finally {
							IOUtils. close (bos);
						}
						b.clearDatas();
						nbb.setFileName(f.getAbsolutePath());
						// Comparing with oldtempNbb keeps a record that equals the last saved one
						// from being saved and uploaded again.
						if (oldtempNbb == null || !oldtempNbb.equals(nbb)) {
							oldtempNbb = nbb;
							nbb.saveOrUpdate();
							startService(new Intent (
									BpService.this, UpdateDataService.class));
						}
					}
				});
				System.out.println(" 接受数据完毕 ");
			} else {
				System.out.println(" 接受数据失败 ");
			}
			// The reply carries the current bit set whether or not all packets arrived.
			write(new MessageBean(msg.cmd, msg.seq, bitmap.getBits()).toBytes(false));
			break;
		}

		case 3: {
			byte[] param = msg.param;
			int seq = msg.seq;
			// Out-of-range packets are closed here. In-range ones are not, since the check after
			// the switch skips command 3 and their param is kept in the map.
			if (seq < 0 || seq >= bitmap.datas.length) {
				msg.close();
				break;
			}
			bitmap.setBit(seq);
			bitmap.putData(seq, param);
			break;
		}
		case 7: {
			if (msg.state == 0)
				setmBleStatus(BleStatus.ClmFail);
			else {
				ByteBuffer bb = ByteBuffer.wrap(msg.param).order(
						ByteOrder.LITTLE_ENDIAN);
				// The first byte is read only to move past it before the three shorts.
				int sub = bb.get();
				bpbean = new BpBean();
				bpbean.setDt(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss"));
				bpbean.setShr(String.valueOf(bb.getShort()));
				bpbean.setDia(String.valueOf(bb.getShort()));
				bpbean.setHr(String.valueOf(bb.getShort()));
				setmBleStatus(BleStatus.ClmOk);
			}
			break;
		}
		case 8: {
			// Replies to command 8 with a four-byte zero value.
			ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
			bb.putInt(0);
			write(new MessageBean(msg.cmd, 0, bb.array()).toBytes(false));
			break;
		}
		case 21: {
			UiHandler.create(R.layout.act_amb_bp).send();
			break;
		}
		case 22: {
			byte[] params = msg.param;
			tm = new TimeMessage();
			tm.init(params);
			// The parsed TimeMessage stays in tm for callers and is also sent to the act_amb_bp
			// screen.
			UiHandler.create(R.layout.act_amb_bp).obj(tm).send();
			break;
		}
		default:
			break;
		}
		if (msg.cmd != 0x3)
			msg.close();
	}

	public String getTime(int seconds) {
		// The device time is in seconds, and eight hours are subtracted before formatting. getYear
		// counts from 1900, so a year index below 117 is replaced by the current time.
		Date d = new Date((seconds - 3600 * 8) * 1000l);
		if (d.getYear() < 117) {
			return FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss");
		}
		return FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", d);
	}

	File file = null;
	NewBpBean oldtempNbb = null;

	void changeStatus(BleStatus status) {
		UiHandler.create(R.layout.act_bp).obj(status).send();
	}

	@Override
	void writeCmd() {
		// Text-protocol measure request; setting WriteData first cancels any pending Clming timer.
		setmBleStatus(BleStatus.WriteData);
		write(BLOODCMD);
	}

	@Override
	String devMac() {
		return DevManager.getBpMac();
	}
}

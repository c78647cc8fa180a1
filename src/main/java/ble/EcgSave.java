/*
 * Collects numbered ECG packets from a Bluetooth device in memory, reports which sequence numbers
 * are still missing, and once none are missing writes them in order to a file and records that
 * file as an EcgBean. save fills seqSet and dataBuffer, and the packet whose state is 2 sets the
 * total count. getEnd builds the list of gaps to request; when there are no gaps and a recording
 * is active, it starts initSave on a new thread. The recording flag, start time, device address
 * and member number live in Cache, so initSave produces a file only after a nonzero setEcgSave and
 * a setEcgSaveTime. One shared instance holds all of this state.
 */
package ble;

import android.bluetooth.BluetoothDevice;

import ble.crc.MessageBean;
import ble.util.BitSet;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.user.Configs;
import com.evmelor.portal.app.Cache;
import com.ralvoro.FormatUtils;
import com.ralvoro.IOUtils;
import com.ralvoro.UiHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class EcgSave {

    /**
     * Bit i is set once packet i arrives; getEnd scans it for gaps below DataAll, and it is sized
     * for 5000 sequence numbers.
     */
    BitSet seqSet = new BitSet(5000);
    /**
     * Holds each received packet's payload under its sequence number; a repeated seq replaces the
     * earlier payload.
     */
    HashMap<Integer, byte[]> dataBuffer = new HashMap<>();
    File file;
    FileOutputStream fileOutputStream;
    int index;
    byte[] temp = new byte[160];

    static EcgSave instance = new EcgSave();
    /**
     * Total packet count, set to the final seq + 1 when the state-2 packet arrives; while it is
     * still 0, getEnd sees no gaps.
     */
    private int DataAll;
    private int historyLastIndex;

    public int getHistoryLastIndex() {
        return historyLastIndex;
    }

    public void setHistoryLastIndex(int historyLastIndex) {
        this.historyLastIndex = historyLastIndex;
    }

    public static EcgSave getInstance() {
        return instance;
    }

    public void setDev(BluetoothDevice dev) {
        Cache.create().put("DevAddress", dev.getAddress());
    }

    /**
     * Returns true only when the device matches the address stored by setDev. A missing stored
     * address counts as a mismatch, and a mismatch ends any recording through setEcgSave(0), which
     * closes open streams.
     */
    public boolean checkStatus(BluetoothDevice dev) {//判断当前实疼上次心电是否是跟当前一致

        String address = Cache.create().get("DevAddress");
        if (address != null && dev.getAddress().equals(address)) {
            return true;
        }
        setEcgSave(0);
        return false;
    }

    /**
     * Builds the resend request: a count byte followed by up to 30 little-endian shorts naming
     * missing seqs, highest first. Example: with DataAll 5 and seqs 0, 1 and 3 received, the count
     * is 2 and the seqs are 4 then 2, giving bytes [2, 4, 0, 2, 0].
     */
    public byte[] getEnd() {
        byte b = 0;
        // The first pass only counts gaps and stops at 30, so the count fits in the byte and sets
        // the buffer size.
        for (int i = DataAll; --i >= 0; ) {
            if (!seqSet.get(i)) {
                if (++b == 30) {
                    break;
                }
            }
        }
        // With no gaps and a recording active, the packet set is complete, so the file is written
        // off the caller's thread; the caller still gets the one-byte reply [0].
        if (b == 0 && isEcgSave() != 0)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initSave();
                }
            }).start();
        b = (byte) Math.min(30, b);
        ByteBuffer buffer = ByteBuffer.allocate(b * 2 + 1).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(b);
        // The second pass repeats the same descending scan, so it writes exactly the seqs counted
        // above and stops when b reaches 0.
        for (int i = DataAll; --i >= 0 && b > 0; ) {
            if (!seqSet.get(i)) {
                --b;
                buffer.putShort((short) i);
                if (b == 0) break;
            }
        }
        return buffer.array();
    }

    public int isEcgSave() {
        return Cache.create().getInt("isEcgSave", 0);
    }

    /**
     * Any value drops the current file and both streams. Only 1 also wipes the received packets
     * and counters and stores the current member number for the coming record. The flag is
     * committed to Cache last.
     */
    public void setEcgSave(int ecgSave) {
        file = null;
        IOUtils.close(fileOutputStream);
        fileOutputStream = null;
        srcFile = null;
        IOUtils.close(fsrcos);
        fsrcos = null;
        index = 0;

        if (ecgSave == 1) {
            cjindex = 0;
            DataAll = 0;
            historyLastIndex = 0;
            seqSet.clear();
            dataBuffer.clear();
            Cache.create().put("EcgUserNo", Configs.getMemberNo());
        }
        Cache.create().edit().putInt("isEcgSave", ecgSave).commit();
    }

    public long getEcgSaveTime() {
        return Cache.create().getLong("EcgSave", 0);
    }

    /**
     * Clearing file makes the next checkFile open a new file named from this time.
     */
    public void setEcgSaveTime(long time) {
        Cache.create().edit().putLong("EcgSave", time).commit();
        file = null;
        IOUtils.close(fileOutputStream);
        fileOutputStream = null;
    }

    /**
     * Only records the packet; the file is written in initSave, and the return value is always
     * false.
     */
    public synchronized boolean save(MessageBean messageBean) throws IOException {
        BleLogUtil.d("EcgSave", "save DataAll = " + DataAll + " mb.seq = " + messageBean.seq);
        // State 2 marks the final packet, so its seq fixes the total.
        if (messageBean.state == 2) {
            DataAll = messageBean.seq + 1;
        }
        seqSet.set(messageBean.seq);

        dataBuffer.put(messageBean.seq, messageBean.param);

        return false;
    }

    /**
     * Writes packets 0 to DataAll - 1 in seq order, builds an EcgBean from the file and Cache
     * values, and saves it when a device number exists and the file is non-empty. It always ends
     * the recording with setEcgSave(0). An IOException on one packet is logged and the remaining
     * packets are still written.
     */
    public synchronized void initSave() {
        // A file that cannot be opened leaves nothing to write; the flag is still cleared below.
        if (isEcgSave() != 0 && getEcgSaveTime() != 0 && getfos() != null) {
            for (int i = 0; i < DataAll; i++) {
                try {
                    byte[] data = dataBuffer.get(i);

                    if (i == DataAll - 1) {
                        // Trim trailing 0xFFFF padding from the last packet, checking two bytes at a time
                        int byteCount = data.length;
                        // j starts at the last index and drops by two each pass (the loop's --j
                        // plus the trailing j--), so bytes are checked in pairs from the end. The
                        // first pair that is not both 0xff keeps everything up to j. Example:
                        // length 6 ending ff ff, with byte 3 not 0xff, gives byteCount 4.
                        for (int j = byteCount; --j >= 0; j--) {
                            if (j - 1 < 0) {
                                break;
                            }
                            if (data[j] != (byte) 0xff || data[j - 1] != (byte) 0xff) {
                                byteCount = j + 1;
                                break;
                            }
                        }
                        BleLogUtil.d("EcgSave", "byteCount = " + byteCount + " temp = " + Arrays.toString(data));
                        fileOutputStream.write(data, 0, byteCount);
                    } else {
                        fileOutputStream.write(data);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            EcgBean ecgBean = new EcgBean();
            ecgBean.setTimes(String.valueOf(CheckEcgTime.create().getSum(file) / 250));
            ecgBean.setUserNo(Cache.create().get("EcgUserNo"));
            ecgBean.setLat(Cache.create().get("Latitude"));
            ecgBean.setLon(Cache.create().get("Longitude"));
            ecgBean.setLeads("24");
            ecgBean.setFileName(file.getAbsolutePath());
            ecgBean.setTakeTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(getEcgSaveTime())));
            ecgBean.init();

            String ecgNumber = DevManager.getEcgNumber();
            try {
                // file is still set here, so checkFile opens no new stream.
                checkFile();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A missing device number or an empty file skips the record and the UI message, but
            // the flag is still reset below.
            if (ecgNumber != null && file.length() != 0) {
                ecgBean.setDeviceNo(ecgNumber);
                ecgBean.saveOrUpdate();
                BleLogUtil.d("EcgSave", "save index = " + ecgBean);
                UiHandler.create(R.layout.item_ecg).send();
            }
        }
        setEcgSave(0);
    }

    private int getStartIndex() {
        return index;
    }

    /**
     * Reset to 0 by setEcgSave(1); its accessors lock the same instance as save and initSave.
     */
    int cjindex = 0;

    public synchronized int getcjIndex() {
        return cjindex;
    }

    public synchronized void setcjIndex(int cjindex) {
        this.cjindex = cjindex;
    }

    /**
     * Opens the file on first use. A FileNotFoundException is logged and null is returned, which
     * initSave treats as nothing to write.
     */
    public FileOutputStream getfos() {
        try {
            checkFile();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileOutputStream;
    }

    /**
     * Opens a file only when file is null, so one file and stream serve a recording until
     * setEcgSave or setEcgSaveTime clears file; BleUtils.getFile names it from the stored start
     * time.
     */
    public void checkFile() throws FileNotFoundException {
        if (file == null) {
            file = BleUtils.getFile(getEcgSaveTime());
            fileOutputStream = new FileOutputStream(file);
        }
    }

    /**
     * file stays set, so checkFile will not open a new stream until setEcgSave or setEcgSaveTime
     * clears it.
     */
    public void close() {
        IOUtils.close(fileOutputStream);
        fileOutputStream = null;
    }

    File srcFile;
    FileOutputStream fsrcos;

    public synchronized boolean saveSrc(MessageBean messageBean) throws IOException {
        return true;
    }

    /**
     * Drops the received packets but keeps DataAll, so a later getEnd reports every seq below it
     * as missing.
     */
    public void initClear() {
        seqSet.clear();
        dataBuffer.clear();
    }

    public int getDataAll() {
        return DataAll;
    }

    public void setDataAll(int dataAll) {
        DataAll = dataAll;
    }
}

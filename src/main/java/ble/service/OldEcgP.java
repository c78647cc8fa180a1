/*
 * Handles packets from an ECG device: doitOld reads link, loading and level fields from each
 * packet, feeds samples into cd and heartData, and notifies the UI. init starts a recording only
 * under the right conditions. The recording stops through initSave, either when cd reports no
 * length left or when the link or loading state drops. save writes cd's bytes to a file and stores
 * an EcgBean. isSaving and ecgBean are shared state, so init must run before a save can succeed.
 */
package ble.service;

import ble.BleUtils;
import ble.CircleData;
import ble.DevManager;
import ble.HeartData;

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
import java.io.OutputStream;
import java.util.Date;

public class OldEcgP {
    public boolean isLink;
    public boolean isNoLoading;
    public boolean isData;
    public CircleData cd = new CircleData();
    HeartData heartData = new HeartData();
    int initStartValue = 0;
    public int tempbuffer[];
    public int eng;
    public boolean isSaving;
    private long saveTime;
    private EcgBean ecgBean;


    /**
     * Starts a recording only when a packet has arrived, both flags hold, and no recording is
     * active. It returns isData either way, so true does not mean a recording began.
     */
    public boolean init() {
        if (isData && isLink && isNoLoading && !isSaving) {

            int length = Configs.getEcglength();
            cd.setLength(length);
            cd.save();
            isSaving = true;
            ecgBean = new EcgBean();
            ecgBean.setUserNo(Configs.getMemberNo());
            saveTime = System.currentTimeMillis();
        }
        return isData;

    }

    public void doitOld(byte[] array) {
        isData = true;
        int[] temp = new int[8];
        // Fills temp from the packet, starting at offset 6, as the call's arguments set it.
        BleUtils.DecodeData5BTo4W(6, array, temp);
        tempbuffer = temp;
        isNoLoading = array[2] == 0;
        // Byte 5 carries two fields: the sign bit is the link flag and the low 7 bits are eng. For
        // example, 0x85 gives isLink true and eng 5.
        isLink = array[5] < 0;
        eng = array[5] & 0x7f;
        if (isLink && isNoLoading) {
            cd.add(array, 6, 10);
            heartData.add(temp);
            // Stops the active recording automatically once cd reports no remaining length.
            if (isSaving && cd.getLeaveLength() <= 0) {
                initSave();
            }


        } else {

            // Losing the link or the loading state resets both buffers and stores any active
            // recording.
            heartData.init();
            cd.init();
            initSave();
        }


        UiHandler.create(R.layout.act_ecg_).obj(this).send();

    }

    public void heart() {
        double buffer[] = heartData.toData();
        if (buffer != null) {
            initStartValue = BleUtils.Analysis(buffer);
        } else {
            initStartValue = 0;
        }
    }

    public void initSave() {
        // isSaving is cleared before save, so a repeated call cannot save the same recording
        // twice.
        if (isSaving) {
            isSaving = false;
            save();
        }
    }

    private boolean save() {
        // ecgBean is null unless init started a recording, so save returns false without touching
        // any file.
        if (ecgBean == null) return false;
        boolean isResult = false;
        // sent to the UI: 1 when the recording is too short to be stored
        boolean isShort = false;
        OutputStream stream = null;
        File file = null;
        try {
            file = BleUtils.getFile(saveTime);

            stream = new BufferedOutputStream(new FileOutputStream(file));
            stream.write(cd.toByte());
            stream.flush();
            ecgBean.setLat(Cache.create().get("Latitude"));
            ecgBean.setLon(Cache.create().get("Longitude"));
            ecgBean.setLeads(1 + "");
            ecgBean.setFileName(file.getAbsolutePath());
            ecgBean.setTakeTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(saveTime)));
            // Recordings with getLongTime of 30 or less are flagged short and not stored, although
            // the file has already been written.
            if (ecgBean.getLongTime() <= 30) {
                isShort = true;
                isResult = false;
            } else {
                String sn = DevManager.getEcgNumber();
                if (sn == null) {
                    isResult =  false;
                } else {
                    ecgBean.setDeviceNo(sn);
                    isResult = ecgBean.saveOrUpdate();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            isResult = false;

        } finally {
            // Whether the save succeeds or fails, cd is reset and any pending save message is
            // replaced by one whose arg1 is 1 for a short recording.
            cd.init();
            UiHandler.remove(R.id.save);
            UiHandler.create(R.id.save).arg1(isShort ? 1 : 0).send();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing the bean makes the next save return false until init creates a new one.
        ecgBean = null;
        return isResult;

    }

}

/*
 * Started service that drives a BLE ECG device through BleManager, receives its 16-byte packets in
 * onGetData and posts status and waveform messages through UiHandler. In normal mode, a start
 * command turns the buffered packets into history, and once enough new packets arrive save()
 * writes each packet's 10 payload bytes to a file and stores an EcgBean. In 24-hour mode
 * (Configs.isH24) every packet's payload, or a zero block when leads are off, is appended to
 * Configs.getFile24 until 24 hours after Configs.startTime. After that, run() on a single-thread
 * executor moves and records the file. Every command rearms a one-minute alarm that sends check
 * back to the service.
 */
package com.telbelix.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;

import ble.BleUtils;
import ble.DevManager;

import com.bean.EcgBean;
import com.ixreno.BleListener;
import com.ixreno.BleManager;
import com.evmelor.user.R;
import com.user.Configs;
import com.evmelor.portal.app.Cache;
import com.ralvoro.FormatUtils;
import com.ralvoro.IOUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EcgService extends Service implements BleListener, Runnable, Handler.Callback {
    public EcgService() {
    }

    /**
     * Length of a 24-hour session in ms (86,400,000); getLongTime counts down from it.
     */
    public static final long SUMLONG = 24 * 60 * 60 * 1000;
    /**
     * Command codes carried in the "CMD" extra; a missing extra reads as 0, which matches none of
     * them.
     */
    public static final int start = 100;
    public static final int update = 101;
    public static final int stop = 102;
    public static final int check = 103;

    private static final float BEEP_VOLUME = 1.0f;
    private static final long VIBRATE_DURATION = 5000;
    private static final int BUFFER_LENGTH = 1280;
    /**
     * Payload bytes taken from offset 6 of each 16-byte packet; they decode to 8 samples.
     */
    private static final int SAMPLE_BYTES = 10;

    // zero bytes written in place of missing samples
    static byte[] staticBuffer = new byte[16];

    static {
        int length = staticBuffer.length;
        while (--length >= 0) {
            staticBuffer[length] = 0;
        }
    }

    /**
     * The callback is this service, so the delayed -1 message reaches handleMessage.
     */
    Handler handler = new Handler(this);
    /**
     * Single worker that runs run() to end a 24-hour file.
     */
    Executor executor = Executors.newSingleThreadExecutor();
    boolean isAnimation = false;

    /**
     * Shared with the UI through sendStatus; the failed and saved texts are also compared to pick
     * branches in startAnimation, stopAnimation and the start command.
     */
    String status = "开始采集";

    public final int SSSSSSSSSSS = 100;
    public long startTime;
    long fileLong;
    long tempFileLong;

    /**
     * Every command, including check from the alarm, arrives in onStartCommand; startService
     * creates the service first when it is not running.
     */
    public static void sendCmd(Context context, int cmd) {
        Intent intent = new Intent(context, EcgService.class);
        intent.putExtra("CMD", cmd);
        context.startService(intent);
    }

    //铃声开始--------------------------------------------------------------------------------------------
    private MediaPlayer mediaPlayer;

    private void initBeepSound() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.td);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // 创建成功，设置参数
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
        }
    }
    private void playBeepSoundAndVibrate() {

        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) getApplicationContext()
                .getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }
    //铃声结束--------------------------------------------------------------------------------------------

    public static HandlerThread ht = null;

    public static final int eeeeeeeeee = 10;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is handled like an unknown command.
        int cmd = 0;
        if (intent != null) {
            cmd = intent.getIntExtra("CMD", 0);
        }
        // The alarm's check only runs runCheck and rearms the alarm, skipping everything below.
        if (cmd == check) {
            runCheck();
            sendCheck();
            return START_STICKY;
        }
        // Any other command also rearms the one-minute alarm.
        sendCheck();
        if (isH24()){
            startService(new Intent(this,DaemonService.class));
        }
        if (cmd == start) {
            // Start while packets are flowing begins a normal recording; with no data it either
            // resends the device command, when still animating and not failed, or starts location
            // and a new scan.
            if (hasData) {
                if (isConnectedLink)
                    if (!saving && !isH24()) {
                        // Packets per recording: minutes, at least 6, times 128*60 samples per
                        // minute, divided by 8 samples per packet; 10 minutes gives 9600, and 6 or
                        // fewer gives 5760.
                        lastLong =Math.max(6,Configs.getEcglength()) * (128*60)/8;
                        saveTime = System.currentTimeMillis();
                        saving = true;
                        // Packets already buffered become history; up to half a recording of them
                        // counts toward the length, so with 9600 needed and 7000 buffered, 4800
                        // are carried and 4800 new packets complete it.
                        saveData = data;
                        carriedOverCount = Math.min(saveData.size(),lastLong/2);
                        list.clear();
                        list = new LinkedList<>();
                        data = new LinkedList<>();
                        ecgBean = new EcgBean();
                        ecgBean.setUserNo(Configs.getMemberNo());
                    }
            } else if (isAnimation && !"采集失败".equals(status)) {
                mBleManager.sendCmd();
            } else {
                ((XApp) getApplication()).startLocaion();
                mBleManager.scannDev();
            }

        } else if (cmd == update){
            // Update just republishes the current status for EcgP.
            sendStatus();
        }  else if (cmd == stop) {
            if (mBleManager!=null){
                IOUtils.close(fileOutputStream);
                fileOutputStream = null;
                mBleManager.close();
            }
        }
        return START_STICKY;
    }

    public void sendStatus() {
        UiHandler.create(R.id.ecg_status).obj(status).arg1(isAnimation ? 1 : 0).send();
    }

    public static boolean saving = false;
    long carriedOverCount;
    int lastLong = 5760;
    private LinkedList<byte[]> saveData;

    @Override
    public void onCreate() {
        super.onCreate();
        if (ht!=null)
        {
            ht.quit();
        }
        ht = new HandlerThread("ecg");
        ht.start();
        mBleManager = new BleManager(ht.getLooper()).init(true);
        mBleManager.setBleListener(this);
        initBeepSound();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBleManager != null) {
            mBleManager.close();
        }
        IOUtils.close(fileOutputStream);
        fileOutputStream = null;
        if (ht != null) {
            ht.quit();
            ht = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean hasData;
    BleManager mBleManager;

    @Override
    public void onHandler(int id) {
        hasData = false;
        // connection state codes reported by BleManager
        switch (id) {
            case BleUtils.SCAN_DEV:
                setStatus("扫描设备");
                startAnimation();
                break;
            case BleUtils.FOUND_DEV:
                setStatus("找到设备");
                startAnimation();
                break;
            case BleUtils.NO_FOUND_DEV:
                setStatus("未找到设备");
                stopAnimation();
                break;
            case BleUtils.CONNECT_DEV_TIME_OUT:
                setStatus("连接设备超时");
                stopAnimation();
                break;
            case BleUtils.DISCONNECTED:
                setStatus("设备已断开");
                stopAnimation();
                break;
            case BleUtils.FOUND_SERVICES:
                setStatus("准备采集");
                startAnimation();
                break;
            case BleUtils.WRITE_DATA:
                setStatus("将要采集");
                startAnimation();
                break;
            case BleUtils.WRITE_DATA_TIME_OUT:
                setStatus("采集失败");
                stopAnimation();
                break;
            case BleUtils.LEAVE_DATA_TIME_OUT:
                // In 24-hour mode the status must read failed before startAnimation, which then
                // resends the device command.
                setStatus(isH24()?"采集失败":"设备已断开");
                if (isH24())
                    startAnimation();
                else
                    stopAnimation();
                break;
        }
        sendStatus();
        // After the status is published, a stopped 24-hour session is checked at once, and the
        // heart estimate returns to 75.
        if (!isAnimation&&isH24() )
            runCheck();
        initStartValue();
    }

    /**
     * Outside 24-hour mode a pending recording is saved unless the status already reads saved; in
     * either mode the 24-hour stream is closed and dropped.
     */
    private void stopAnimation() {
        isAnimation = false;
        if (!isH24()&&!"保存".equals(status)) {
            initSave();
        }
        IOUtils.close(fileOutputStream);
        fileOutputStream = null;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    /**
     * Resends only in 24-hour mode after a failure, so callers set the status first.
     */
    private void startAnimation() {
        isAnimation = true;
        if (isH24() && "采集失败".equals(status))
            mBleManager.sendCmd();
    }

    public static boolean isH24() {
        return Configs.isH24();
    }

    private void noti(String str, Context context, int id) {
        if (!Cache.create().getBoolean("Warm", true))
            return;
    }

    @Override
    public void onGetData(byte[] buffer) {
        // Only 16-byte packets are handled; byte 5 is a mark whose sign tells connected leads
        // (negative) from not.
        if (buffer.length != 16) return;
        hasData = true;
        int[] data5BTo4W = new int[8];
        BleUtils.DecodeData5BTo4W(6, buffer, data5BTo4W);
        byte mark = buffer[5];
        if (mark < 0) {
            // list holds the 8 samples of each packet kept in data, so both shrink together; at
            // 76800 samples (9600 packets) they are cut to just under 46080 samples (5760
            // packets).
            if (list.size()>=maxSize){
                // trim the oldest packets, 8 samples each
                while (list.size()>=minSize){
                    int i = 8;
                    while (--i>=0){
                        list.removeFirst();
                    }
                    data.removeFirst();
                }
            }
            for (int i = 0; i < 8; i++) {
                list.add(data5BTo4W[i]);
            }
            data.add(buffer);
            // isOk allows one analysis, then the -1 message re-enables it after a second, so the
            // estimate updates about once a second; it averages old and new, so 75 and 81 give 78.
            if (isOk) {
                isOk = false;
                if (list.size() >= BUFFER_LENGTH) {
                    int i = 0;
                    // Copies the newest 1280 samples, 10 seconds at 128 Hz, into hearts.
                    for (Iterator iterator = list.listIterator(Math.max(0, list.size() - BUFFER_LENGTH)); iterator.hasNext(); i++) {
                        hearts[i] = (int) iterator.next();
                    }
                    initStartValue += BleUtils.Analysis(hearts);
                    initStartValue>>>=1;
                }
            } else if (!handler.hasMessages(-1)) {
                handler.sendEmptyMessageDelayed(-1, 1000);
            }
            if (saving) {
                // A normal recording ends as soon as new packets plus the carried-over count reach
                // lastLong.
                if (data.size() + carriedOverCount >= lastLong) {
                    initSave();
                }
            }
            isConnectedLink = true;
        } else {
            //清理
            isConnectedLink = false;
            // A non-negative mark ends any recording early and empties both buffers.
            initSave();
        }
        // arg1 is the heart estimate, arg2 the raw mark with battery in its low bits, and obj the
        // 8 decoded samples.
        UiHandler.create(R.id.data_ecg).arg1(initStartValue).arg2(buffer[5]).obj(data5BTo4W).send();

        byte state = buffer[5];
        //可以存了
        if (isConnectedLink) {
            if (isH24()) {
                if (fileOutputStream == null && Configs.isLogined()) {
                    File file24 = Configs.getFile24();
                    try {
                        fileOutputStream = new BufferedOutputStream(new FileOutputStream(file24, true));
                        //将开始时间至此刻停顿时间填平
                        long start = Configs.startTime();
                        long endTime = System.currentTimeMillis();
                        if (start != 0 && endTime != 0 && start < endTime) {
                            // 128 Hz sampling, 10 bytes per 8 samples
                            long size = (endTime - start)*128*5/4000;
                            if (file24.length() < size) {
                                size = size - file24.length();
                                while (size >= 0) {
                                    try {
                                        fileOutputStream.write(staticBuffer, 6, SAMPLE_BYTES);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    size -= SAMPLE_BYTES;
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        startAnimation();
                        // Once the 24 hours are up the stream is closed and the file ended;
                        // otherwise the payload is appended and the remaining time shown, so 3725
                        // s becomes "1h2min5s".
                        long longTime = getLongTime();
                        if (longTime <= 0) {
                            doH24();
                        }else {
                            fileOutputStream.write(buffer, 6, SAMPLE_BYTES);
                            Configs.addValue(SAMPLE_BYTES);
                            longTime /= 1000;
                            StringBuilder string = new StringBuilder();
                            if (longTime >= 60 * 60) {
                                string.append((longTime / 60 / 60) + "h");
                                longTime %= (60 * 60);
                            }
                            if (longTime > 60) {
                                string.append((longTime / 60) + "min");
                                longTime %= 60;
                            }
                            if (longTime >= 0) {
                                string.append(longTime + "s");
                            }
                            setStatus(string.toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (saving) {
                    startAnimation();
                    // Progress toward lastLong, capped at 100; 4800 carried plus 2400 new of 9600
                    // shows 75%.
                    setStatus("采集了" + Math.min((data.size() + carriedOverCount) * 100 / lastLong, 100) + "%");
                } else {
                    // When not recording, the first such packet clears the buffers, then the saved
                    // status stops later packets from clearing them, so history builds up for the
                    // next start.
                    stopAnimation();
                    setStatus("保存");
                }
            }
        } else {
            // With leads off in 24-hour mode, a zero block replaces each missing packet, keeping
            // the file length in step with elapsed time.
            if (Configs.isH24()) {
                if (fileOutputStream == null && Configs.isLogined()) {
                    File file24 = Configs.getFile24();
                    try {
                        fileOutputStream = new BufferedOutputStream(new FileOutputStream(file24, true));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        startAnimation();
                        long longTime = getLongTime();
                        if (longTime <= 0) {
                           doH24();
                        }else {
                            fileOutputStream.write(staticBuffer, 6, SAMPLE_BYTES);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            stopAnimation();
            setStatus("请连接导联线");
        }
        sendStatus();
    }

    /**
     * Per-member directory in the external cache, falling back to the internal cache when there is
     * none; created on demand.
     */
    public static File getSumDir(){
        Context context = XApp.getContext();
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir==null)
            externalCacheDir = context.getCacheDir();
        externalCacheDir = new File(externalCacheDir, "sum" + Configs.getMemberNo());
        if (!externalCacheDir.exists())
            externalCacheDir.mkdirs();
        return externalCacheDir;
    }

    public void doitEndFile(){
        // run() is queued only when the per-member big directory holds files.
        File[] files = getBigDir().listFiles();
        if (files!=null&&files.length > 0)
            executor.execute(this);
    }

    public static File getBigFile(long time){
        return new File(getBigDir(),String.valueOf(time));
    }
    public static File getBigDir(){
        Context context = XApp.getContext();
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir==null)
            externalCacheDir = context.getCacheDir();
        externalCacheDir = new File(externalCacheDir, "big" + Configs.getMemberNo());
        if (!externalCacheDir.exists())
            externalCacheDir.mkdirs();
        return externalCacheDir;
    }

    public void initSave() {
        if (saving) {
            //保存文件
            save();
        }
        list.clear();
        data.clear();

    }

    /**
     * Milliseconds left in the 24-hour session; 23 hours in, 3,600,000.
     */
    public long getLongTime(){
        return SUMLONG + Configs.startTime() - System.currentTimeMillis();
    }

    boolean isOk = true;
    /**
     * Closes the 24-hour stream and queues run() to end the file once time is up.
     */
    private void doH24() {
        if (isH24()){
            if (fileOutputStream!=null)
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (getLongTime() <= 0) {
                //结束最后一个文件
                doitEndFile();
            }
        }
    }

    private BufferedOutputStream fileOutputStream;

    private boolean save(){
        if (ecgBean == null) {
            return false;
        }
        boolean saved = false;
        // sent as arg1 of the save message: 1 when the recording was too short
        int tooShort = 0;
        OutputStream outputStream = null;
        try {
            // Skips the oldest history so history plus new packets fill lastLong: with 9600
            // needed, 4800 new and 7000 history, the offset is 2200 and 4800 history packets are
            // written.
            int offset = lastLong - data.size();
            offset = saveData.size() - offset;
            int i = 0;
            offset = Math.max(0,offset);
            int size = saveData.size();
            Iterator<byte[]> iterator = saveData.listIterator(offset);
            long date = saveTime;
            // each packet holds 8 samples at 128 Hz
            date = date - (size - offset) * 8 * 1000 / 128;
            File file = BleUtils.getFile(date);
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (iterator.hasNext()){
                i++;
                byte[] buffer = iterator.next();
                outputStream.write(buffer,6,SAMPLE_BYTES);
            }
            for (byte[] buffer : data) {
                outputStream.write(buffer,6,SAMPLE_BYTES);
                // Caps the file at lastLong packets, history included.
                if (i++ >= lastLong)
                    break;
            }
            outputStream.flush();
            ecgBean.setLat(Cache.create().get("Latitude"));
            ecgBean.setLon(Cache.create().get("Longitude"));

            ecgBean.setLeads("1");
            ecgBean.setFileName(file.getAbsolutePath());
            ecgBean.setTakeTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss",new Date(date)));
            // Beans reporting a length of 30 or less are flagged too short and not stored.
            if (ecgBean.getLongTime() <= 30) {
                tooShort = 1;
                saved = false;
            }else {
                String bd = Cache.create().get(DevManager.ECG);
                // The device number comes from the cached ECG entry after dropping 2 characters
                // when it starts with DevManager.ECG, otherwise 1; nothing is stored without that
                // entry.
                if (bd!=null){
                    if (bd.startsWith(DevManager.ECG))
                        ecgBean.setDeviceNo(bd.substring(2));
                    else
                        ecgBean.setDeviceNo(bd.substring(1));
                    saved = ecgBean.saveOrUpdate();
                }else {
                    saved = false;
                }
            }
            list.clear();
            data.clear();
        } catch (Exception e) {
            e.printStackTrace();
            tooShort = 0;
            saved = false;
        } finally {
            // Any pending save message is replaced; arg1 is 1 only for too short, and saving is
            // reset on every path.
            UiHandler.remove(R.id.save);
            UiHandler.create(R.id.save).arg1(tooShort).send();
            saving = false;
            if (outputStream!=null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ecgBean = null;
        return saved;
    }


    private EcgBean ecgBean;
    /**
     * Heart-rate estimate sent as arg1 of data messages; reset to 75 on each state change.
     */
    int initStartValue = 75;
    int[] mBuffer;//不初始化的
    /**
     * Sample count at which list is trimmed, 600 seconds at 128 Hz.
     */
    private final int maxSize = 76800;
    /**
     * Trimming stops below this many samples, 360 seconds.
     */
    private final int minSize = 46080;
    private double[] hearts = new double[1280];
    private LinkedList<Integer> list = new LinkedList<>();
    private LinkedList<byte[]> data = new LinkedList<>();
    long saveTime;
    @Override
    public void run() {
        //结束最后一个文件
        if (Configs.isH24())
        {
            // Ends a 24-hour session. The file is moved into the sum directory under the start
            // time and recorded with leads "24" when Configs.isValue(). 24-hour mode is then left
            // either way, unless the move fails, and BLE is closed.
            File sumFile = new File(getSumDir(), "" + Configs.startTime());
            try {
                File endFile = Configs.getFile24();
                if (endFile != null && endFile.exists()) {
                    if (Configs.isValue()) {
                        if (!endFile.renameTo(sumFile)) {
                            throw new IOException("rename to " + sumFile);
                        }

                        final EcgBean bean = new EcgBean();
                        bean.setUserNo(Configs.getMemberNo());
                        bean.setLeads("24");
                        bean.setFileName(sumFile.getAbsolutePath());
                        bean.setTakeTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(Configs.startTime())));
                        bean.setTimes(String.valueOf((System.currentTimeMillis() - Configs.startTime()) / 1000));

                        String bd = Cache.create().get(DevManager.ECG);
                        if (bd!=null){
                            if (bd.startsWith(DevManager.ECG))
                                bean.setDeviceNo(bd.substring(2));
                            else
                                bean.setDeviceNo(bd.substring(1));
                        }
                        bean.saveOrUpdate();
                        UiHandler.create(R.id.what_ecg).send();
                    }
                }
                Configs.setH24(false);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }finally {
                // BLE closes even if ending the file fails.
                mBleManager.close();
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // re-enables the heart rate analysis after a one second pause
        if (message.what == -1) {
            isOk = true;
            return true;
        }
        return false;
    }

    private boolean isConnectedLink;//连接是否正常

    public void initStartValue(){
        initStartValue = 75;
        isOk = true;
    }

    /**
     * Cancelling first keeps a single pending alarm, which wakes the device 60 seconds from now
     * and sends check.
     */
    public void sendCheck() {
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent operation = getPendingIntent();
        alarmService.cancel(operation);
        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, operation);
    }
    PendingIntent operation;

    public PendingIntent getPendingIntent() {
        // Built once with the check command and reused, so cancel matches the alarm set earlier.
        if (operation == null) {
            Intent intent = new Intent(this, EcgService.class);
            intent.putExtra("CMD", check);
            operation = PendingIntent.getService(this, 0, intent, 0);
        }
        return operation;
    }

    /**
     * In 24-hour mode while stopped, time left means a device fault notice; otherwise the session
     * is ended.
     */
    public void runCheck(){
        isOk = true;
        if (isH24() && !isAnimation) {
            if (getLongTime()>0) {
                noti("24小时心率分析服务设备异常("+status+")",this,110);
            }else {
                doH24();
            }
        }
    }


}

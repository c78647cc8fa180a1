/*
 * Runs the ECG screen with a 24-hour recording mode that is kept in Configs. Device messages reach
 * handle(), which drives the animation and status text, shows the battery and the waveform, and
 * keeps a 2000 ms heart-rate refresh loop going. initSub() arms a persisted "Tip" flag, and the
 * first data frame seen in 24-hour mode consumes it to show a low-battery prompt at most once.
 * start() turns the mode on, or, when it is already on, offers continue, save or stop. Saving
 * renames the 24-hour file, stores an EcgBean, then leaves the mode and sends stop.
 */
package com.telbelix.ble;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import ble.DevManager;

import com.bean.EcgBean;
import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.user.Configs;
import com.evmelor.portal.app.Cache;
import com.ralvoro.FormatUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;

import google.zxing.client.android.view.PromptDialog;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class OldEcg24P extends BaseP<EcgP.EcgV> {
    /**
     * Tied to the Looper of the thread that builds the presenter, so the save thread posts its
     * failure toast through it.
     */
    Handler handler = new Handler();
    /**
     * Construction time. Status messages with arg1 == 1 start the animation only once 2000 ms have
     * passed since this moment.
     */
    long now = System.currentTimeMillis();
    /**
     * Set by the first accepted start. After that, every arg1 == 1 status starts the animation at
     * once, without waiting out the 2000 ms.
     */
    boolean isStart = false;

    /**
     * True while no heart refresh is scheduled, so only one self-repeating R.id.heart message is
     * queued at a time.
     */
    boolean isFirstSendHeart = true;
    /**
     * Last positive heart rate from arg1. Zero or negative values never overwrite it, so the
     * display keeps the last good reading.
     */
    int heartValue;

    @Override
    protected void initSub() {
        // Sends the update command to EcgService 2000 ms after init. The Handler is bound to the thread
        // that built the presenter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EcgService.sendCmd(mBaseV.getAct(),EcgService.update);
            }
        }, 2000);
        // Arms the tip when the screen opens outside 24-hour mode, so the next data frame seen in
        // that mode checks the battery once.
        if(!isH24()){
            setTip(true);
        }
    }

    @Override
    public void handle(Message msg) {
        if (msg.what == R.id.ecg_status) {
            if (msg.arg1 == 1) {
                // Example: a status 1500 ms after construction with isStart false leaves the
                // animation as it is, while one at 2100 ms starts it and sets isStart.
                if (isStart || (System.currentTimeMillis()-now)>=2000) {
                    isStart = true;
                    mBaseV.startAnimation();
                }
            } else {
                mBaseV.stopAnimation();
            }
            // msg.obj must be non-null for every status message, whether the device is running or
            // not.
            mBaseV.setStatus(msg.obj.toString());
        }
        else if (msg.what == R.id.data_ecg) {
            // The low 7 bits are the battery percent. For example, arg2 = 188 (0xBC) gives 60.
            int battery = (msg.arg2&0x7f);
            // Low battery shows the prompt, and choosing 否 clears 24-hour mode. The tip is cleared
            // right after the dialog is shown, so the prompt appears at most once per arming.
            if(isH24()&&showTip()&&battery<85){
                new PromptDialog.Builder(mBaseV.getAct())
                        .setViewStyle(1)
                        .setTitle("温馨提示")
                        .setMessage("提示：因电量小于85%，不能完成24小时心电采集。是否继续采集")
                        .setButton1("是", new PromptDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setButton2("否",
                                new PromptDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        Configs.setH24(false);
                                        dialog.dismiss();
                                    }
                                }).show();
                setTip(false);
            }else if(isH24()&&showTip()){
                setTip(false);
            }
            mBaseV.setEnergy("电量：" + battery + "%");
            // A positive arg2 calls UiHandler.remove for the heart id and rearms the loop. Only
            // frames with arg2 zero or negative go on to read a heart value from arg1 and an int[]
            // waveform from obj.
            if(msg.arg2>0){
                UiHandler.remove(R.id.heart);
                isFirstSendHeart = true;
            }else{
                if(msg.arg1>0){
                    heartValue = msg.arg1;
                }
                if(isFirstSendHeart){
                    isFirstSendHeart = false;
                    // The first waveform frame after arming schedules the refresh. Later frames
                    // only update heartValue.
                    UiHandler.create(R.id.heart).sendDelayed(2000);
                }
                mBaseV.setBuffer((int[]) msg.obj);
            }
        }else if(msg.what == R.id.heart){
            // --bpm shows only until the first positive heart value arrives. The branch then posts
            // itself again every 2000 ms until the data branch calls UiHandler.remove for it.
            if(heartValue<=0){
                mBaseV.setHeart("--bpm");
            }else{
                mBaseV.setHeart(heartValue+"bpm");
            }
            UiHandler.create(R.id.heart).sendDelayed(2000);
        }
    }

    /**
     * Reads Configs on each call, so changes made by dialog buttons or by the save thread take
     * effect at once.
     */
    public boolean isH24() {
        return Configs.isH24();
    }

    @Override
    public void start() {
        // While EcgService reports a save in progress, the mode is not changed and no dialog
        // opens.
        if(EcgService.saving){
            XApp.showToast("正在保存片段心电数据不能切换24小时模式...");
            return;
        }
        if (isH24()) {
            // With the mode already on, the dialog offers 继续, which sends start again, 保存, which
            // saves, and 停止.
            PromptDialog.Builder build = new PromptDialog.Builder(mBaseV.getAct())
                    .setViewStyle(3)
                    .setTitle("是否继续或保存本次采集的数据")
                    .setButton1("继续",
                            new PromptDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    EcgService.sendCmd(mBaseV.getAct(),EcgService.start);
                                    dialog.dismiss();
                                }
                            })
                    .setButton2("保存",
                            new PromptDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    // When isValue is false, nothing is renamed, the stop command is
                                    // not sent and the mode stays on.
                                    if(!Configs.isValue()){
                                        XApp.showToast("这次采集的有效数据太少，该数据保存失败");
                                    }else {
                                     // The rename and the database save run on a new thread. The
                                     // dialog is dismissed right away, without waiting for that
                                     // thread.
                                     new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again on the worker thread, since the mode
                                            // can be cleared between the tap and this run. If it
                                            // has been cleared, nothing happens and no toast is
                                            // shown.
                                            if(Configs.isH24()) {
                                                // The target is the sum directory, with the
                                                // recording's start time in milliseconds as the file
                                                // name; for example, a startTime of 1000 gives a
                                                // file named 1000.
                                                File f = new File(EcgService.getSumDir(), ""+Configs.startTime());
                                                try {
                                                    // A failed rename throws, so no bean is stored and
                                                    // the catch below reports the failure.
                                                    if(!Configs.getFile24().renameTo(f)){
                                                        throw new IOException("rename to " + f);
                                                    }
                                                    EcgBean bean = new EcgBean();
                                                    bean.setUserNo(Configs.getMemberNo());
                                                    bean.setLeads("24");
                                                    bean.setFileName(f.getAbsolutePath());
                                                    bean.setTakeTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss",new Date(Configs.startTime())));
                                                    // The device number comes from the cached ECG entry.
                                                    // The first two characters are dropped when the
                                                    // entry begins with DevManager.ECG, otherwise only
                                                    // the first one; with no cached entry, setDeviceNo
                                                    // is not called.
                                                    String s = Cache.create().get(DevManager.ECG);
                                                    if(s!=null){
                                                        if(s.startsWith(DevManager.ECG)){
                                                            bean.setDeviceNo(s.substring(2));
                                                        }else{
                                                            bean.setDeviceNo(s.substring(1));
                                                        }
                                                    }
                                                    bean.saveOrUpdate();
                                                    UiHandler.create(R.id.what_ecg).send();

                                                    // Reached only after the record is saved and
                                                    // what_ecg is sent. If an exception is thrown, the
                                                    // mode and the recording go on and the user is
                                                    // told, so the data can be saved again.
                                                    Configs.setH24(false);
                                                    EcgService.sendCmd(mBaseV.getAct(),EcgService.stop);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                    // The catch runs on the worker thread, so the toast
                                                    // is posted to the handler's thread.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            XApp.showToast("该数据保存失败");
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }).start();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setButton3("停止",
                            new PromptDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    // Stop sends the stop command, leaves 24-hour mode and closes the activity,
                                    // without saving.
                                    EcgService.sendCmd(mBaseV.getAct(),EcgService.stop);
                                    Configs.setH24(false);
                                    XApp.showToast("已停止24小时心率采集");
                                    dialog.dismiss();
                                    mBaseV.getAct().finish();
                                }
                            });
            build.show();
        } else {
            // The mode is set first. The start command is sent only when the animation is not already
            // running.
            Configs.setH24(true);
            if(!mBaseV.isAnimation()){
                EcgService.sendCmd(mBaseV.getAct(),EcgService.start);
            }
        }
    }

    /**
     * Persisted in Cache under "Tip" and false when never written. setTip commits the value at
     * once.
     */
    boolean showTip(){
        return Cache.create().getBoolean("Tip",false);
    }

    void setTip(boolean isTip){
        Cache.create().edit().putBoolean("Tip",isTip).commit();
    }
}

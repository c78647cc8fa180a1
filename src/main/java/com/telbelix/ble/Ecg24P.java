/*
 * Presenter for the ECG screen in 24-hour mode, driven by messages from the ECG service. handle
 * updates the connection status, the battery, the sample buffer and a heart-rate label refreshed
 * every 2 s. While 24-hour mode is on, it also shows a one-time low-battery prompt. start either
 * turns 24-hour mode on or offers to continue, save or stop the current recording; saving renames
 * the recorded file and stores an EcgBean on a worker thread. The 24-hour flag and the cached
 * "Tip" prompt flag are read through Configs and Cache rather than held in fields.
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

public class Ecg24P extends BaseP<EcgP.EcgV> {
    /**
     * Bound to the looper of the thread that builds the presenter, so work posted from the save
     * thread runs there.
     */
    Handler handler = new Handler();
    /**
     * Construction time. Connected statuses that arrive within 2 s of it do not start the
     * animation.
     */
    long now = System.currentTimeMillis();
    boolean isStart = false;
    /**
     * True when the next heart-rate refresh cycle still has to be started.
     */
    boolean isFirstSendHeart = true;

    @Override
    protected void initSub() {
        // Sends the update command to the service 2 s after the presenter is set up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EcgService.sendCmd(mBaseV.getAct(), EcgService.update);
            }
        }, 2000);
        // Outside 24-hour mode the prompt flag is armed, so the low-battery prompt can show once
        // after 24-hour mode is switched on.
        if (!isH24()) {
            setTip(true);
        }
    }

    @Override
    public void handle(Message msg) {
        if (msg.what == R.id.ecg_status) {//连接状态值
            if (msg.arg1 == 1) {
                // Once started, the animation is restarted on each connected status; before that,
                // connected statuses in the first 2 s are ignored. For example, one at 1500 ms is
                // skipped and one at 2500 ms starts it.
                if (isStart || System.currentTimeMillis() - now >= 2000) {
                    isStart = true;
                    mBaseV.startAnimation();
                }
            } else {
                mBaseV.stopAnimation();
            }
            mBaseV.setStatus(msg.obj.toString());
        } else if (msg.what == R.id.data_ecg) {//数据
            // low 7 bits of arg2 carry the battery percentage
            int battery = msg.arg2 & 0x0000007F;
            // The prompt shows only when both the mode and the armed flag are set, and the flag is
            // cleared either way, so it appears at most once until it is armed again. With low
            // bits of arg2 equal to 80, it is shown.
            if (isH24() && showTip() && battery < 85) {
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
                        .setButton2("否", new PromptDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                // Answering no leaves 24-hour mode.
                                Configs.setH24(false);
                                dialog.dismiss();
                            }
                        }).show();
                setTip(false);
            } else if (isH24() && showTip()) {
                setTip(false);
            }
            mBaseV.setEnergy("电量：" + battery + "%");

            // A positive arg2 stops the heart-rate refresh and skips the buffer. Only when arg2 is
            // zero or below are obj treated as an int[] of samples and arg1 as a heart rate.
            if (msg.arg2 > 0) {
                UiHandler.remove(R.id.heart);
                isFirstSendHeart = true;
            } else {
                if (msg.arg1 > 0) {
                    // Non-positive rates keep the last good value.
                    heartValue = msg.arg1;
                }
                // The refresh is started once per data run. R.id.heart then re-posts itself every
                // 2 s until a positive arg2 removes it.
                if (isFirstSendHeart) {
                    isFirstSendHeart = false;
                    UiHandler.create(R.id.heart).sendDelayed(2000);
                }
                mBaseV.setBuffer((int[]) msg.obj);
            }
        } else if (msg.what == R.id.heart) {
            // Shows "--bpm" until a positive rate has arrived; a rate of 72 shows "72bpm".
            if (heartValue <= 0) {
                mBaseV.setHeart("--bpm");
            } else {
                mBaseV.setHeart(heartValue + "bpm");
            }
            UiHandler.create(R.id.heart).sendDelayed(2000);
        }
    }

    int heartValue;

    @Override
    public void start() {
        // Mode changes are refused while the service is saving a segment recording.
        if (EcgService.saving) {
            XApp.showToast("正在保存片段心电数据不能切换24小时模式...");
            return;
        }
        if (isH24()) {
            new PromptDialog.Builder(mBaseV.getAct())
                    .setViewStyle(3)
                    .setTitle("是否继续或保存本次采集的数据")
                    .setButton1("继续", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            EcgService.sendCmd(mBaseV.getAct(), EcgService.start);
                            dialog.dismiss();
                        }
                    })
                    .setButton2("保存", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(final Dialog dialog, int which) {
                            // With too little valid data nothing is saved, but the dialog still
                            // closes.
                            if (!Configs.isValue()) {
                                XApp.showToast("这次采集的有效数据太少，该数据保存失败");
                            } else {
                                // 修改文件的名称
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The mode is checked again on the worker thread; if it
                                        // was switched off in the meantime, nothing is saved.
                                        if (Configs.isH24()) {
                                            // The file is moved into EcgService.getSumDir and
                                            // named after the start time in milliseconds.
                                            File file = new File(EcgService.getSumDir(), "" + Configs.startTime());
                                            try {
                                                if (!Configs.getFile24().renameTo(file)) {
                                                    throw new IOException("rename to " + file);
                                                }
                                                EcgBean ecgBean = new EcgBean();
                                                ecgBean.setUserNo(Configs.getMemberNo());
                                                ecgBean.setLeads("24");
                                                ecgBean.setFileName(file.getAbsolutePath());
                                                ecgBean.setTakeTime(FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(Configs.startTime())));
                                                // Duration in whole seconds since the start; a start
                                                // 5400000 ms ago gives "5400".
                                                ecgBean.setTimes(String.valueOf((System.currentTimeMillis() - Configs.startTime()) / 1000));
                                                String device = Cache.create().get(DevManager.ECG);
                                                if (device != null) {
                                                    // The first two characters are dropped when the
                                                    // cached value starts with DevManager.ECG, otherwise
                                                    // only the first one. A missing value leaves the
                                                    // device number unset.
                                                    if (device.startsWith(DevManager.ECG)) {
                                                        ecgBean.setDeviceNo(device.substring(2));
                                                    } else {
                                                        ecgBean.setDeviceNo(device.substring(1));
                                                    }
                                                }
                                                // The what_ecg notice, clearing the mode and the
                                                // stop command all follow only after the record is
                                                // stored.
                                                ecgBean.saveOrUpdate();
                                                UiHandler.create(R.id.what_ecg).send();
                                                Configs.setH24(false);
                                                EcgService.sendCmd(mBaseV.getAct(), EcgService.stop);
                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                                // The mode and the recording go on, so the user can
                                                // save again.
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
                    .setButton3("停止", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // Stop sends the stop command, leaves 24-hour mode and closes the
                            // activity without storing an EcgBean.
                            EcgService.sendCmd(mBaseV.getAct(), EcgService.stop);
                            Configs.setH24(false);
                            XApp.showToast("已停止24小时心率采集");
                            dialog.dismiss();
                            mBaseV.getAct().finish();
                        }
                    })
                    .show();
        } else {
            // Switching on only sends the start command when the animation is not already running.
            Configs.setH24(true);
            if (!mBaseV.isAnimation()) {
                EcgService.sendCmd(mBaseV.getAct(), EcgService.start);
            }
        }
    }

    public boolean isH24() {
        return Configs.isH24();
    }

    boolean showTip() {
        // Defaults to false, so the prompt stays off until initSub arms it.
        return Cache.create().getBoolean("Tip", false);
    }

    void setTip(boolean b) {
        Cache.create().edit().putBoolean("Tip", b).commit();
    }
}

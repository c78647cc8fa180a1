/*
 * Drives a live ECG screen that has no recording mode. 2000 ms after init it sends EcgService the
 * update command. handle() turns status, data and heart messages from the device into EcgV calls,
 * and start() sends the start command only when the view's animation is not already running. The
 * heart display is a self-repeating 2000 ms message that the first waveform frame starts.
 */
package com.telbelix.ble;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.ralvoro.UiHandler;

public class OldEcgP extends BaseP<OldEcgP.EcgV>{
    Handler handler = new Handler();
    long now = System.currentTimeMillis();
    /**
     * Once set, later status messages with arg1 == 1 skip the 2000 ms wait measured from now.
     */
    boolean isStart = false;

    /**
     * Keeps at most one R.id.heart message in flight.
     */
    boolean isFirstSendHeart = true;
    int heartValue;

    @Override
    protected void initSub() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EcgService.sendCmd(mBaseV.getAct(),EcgService.update);
            }
        }, 2000);
    }

    @Override
    public void handle(Message msg) {
        if (msg.what == R.id.ecg_status) {
            if (msg.arg1 == 1) {
                if (isStart || (System.currentTimeMillis()-now)>=2000) {
                    isStart = true;
                    mBaseV.startAnimation();
                }
            } else {
                mBaseV.stopAnimation();
            }
            mBaseV.setStatus(msg.obj.toString());
        }
        else if (msg.what == R.id.data_ecg) {
            // The low 7 bits are the battery percent. For example, arg2 = 188 gives 60.
            mBaseV.setEnergy("电量：" + (msg.arg2&0x7f) + "%");
            // Only frames with arg2 zero or negative go on to the heart value and to the int[]
            // waveform in obj. A positive arg2 calls UiHandler.remove for the heart id and rearms
            // the loop.
            if(msg.arg2>0){
                UiHandler.remove(R.id.heart);
                isFirstSendHeart = true;
            }else{
                if(msg.arg1>0){
                    heartValue = msg.arg1;
                }
                if(isFirstSendHeart){
                    isFirstSendHeart = false;
                    UiHandler.create(R.id.heart).sendDelayed(2000);
                }
                mBaseV.setBuffer((int[]) msg.obj);
            }
        }else if(msg.what == R.id.heart){
            // heartValue keeps the last positive arg1, so --bpm shows only before the first one
            // arrives.
            if(heartValue<=0){
                mBaseV.setHeart("--bpm");
            }else{
                mBaseV.setHeart(heartValue+"bpm");
            }
            UiHandler.create(R.id.heart).sendDelayed(2000);
        }
    }

    @Override
    public void start() {
        if(!mBaseV.isAnimation()){
            EcgService.sendCmd(mBaseV.getAct(),EcgService.start);
        }
    }

    /**
     * View contract for this presenter. getAct supplies the Activity that EcgService commands are
     * sent with.
     */
    public interface EcgV extends BaseV{
        Activity getAct();
        String getStatus();
        void setStatus(String string);
        void setEnergy(String string);
        void setBuffer(int[] values);

        boolean isAnimation();
        void startAnimation();
        void stopAnimation();

        void setHeart(String s);

    }
}

/*
 * Presenter that turns messages posted by EcgService into calls on its EcgV view. Status messages
 * start or stop the view's animation and set its status text, and data messages set the battery
 * text and waveform. A heart message reschedules itself every 2 seconds to refresh the heart-rate
 * text from the last value seen. initSub asks the service to resend its status 2 seconds after
 * setup, and start sends the start command only while the view is not animating.
 */
package com.telbelix.ble;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.ralvoro.UiHandler;

public class EcgP extends BaseP<EcgP.EcgV> {

    Handler handler = new Handler();
    
    @Override
    protected void initSub() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EcgService.sendCmd(mBaseV.getAct(), EcgService.update);
            }
        },2000);

    }
    @Override
    public void handle(Message m) {
        if (m.what==R.id.ecg_status){
            if (m.arg1==1) {
                // A running status starts the animation only once 2 seconds have passed since the
                // presenter was created; isStart then stops later ones from waiting.
                if (isStart||System.currentTimeMillis()-now>=2000) {
                    isStart = true;
                    mBaseV.startAnimation();
                }
            } else{
                mBaseV.stopAnimation();
            }
            mBaseV.setStatus(m.obj.toString());
        }else if (m.what==R.id.data_ecg){
            // Battery comes from the low 7 bits of the mark byte: a byte of -100 arrives as arg2
            // -100, and -100 & 0x7f gives 28, so "28%".
            mBaseV.setEnergy("电量："+(m.arg2 & 0x7f)+"%");
            // A positive mark cancels the heart refresh, and the flag lets the next packet without
            // one restart it.
            if (m.arg2>0){
                UiHandler.remove(R.id.heart);
                isFirstSendHeart = true;
            }else {
                if (m.arg1>0)
                heartValue = m.arg1;
                if (isFirstSendHeart){
                    isFirstSendHeart = false;
                    UiHandler.create(R.id.heart).sendDelayed(2000);
                }
                mBaseV.setBuffer((int[]) m.obj);
            }
        }else if (m.what==R.id.heart){
            // Until a positive value arrives, heartValue is 0 and shows as "--bpm".
            if (heartValue<=0){
                mBaseV.setHeart("--" + "bpm");
            }else {
                mBaseV.setHeart(heartValue + "bpm");
            }
            UiHandler.create(R.id.heart).sendDelayed(2000);
        }
    }

    long now = System.currentTimeMillis();

    boolean isStart = false;
    boolean isFirstSendHeart = true;
    int heartValue;
    public interface EcgV extends BaseV {
        void setBuffer(int[] buffer);

        void setEnergy(String string);

        void startAnimation();

        void stopAnimation();

        String getStatus();

        void setStatus(String obj);

        void setHeart(String s);

        Activity getAct();

        boolean isAnimation();
    }

    @Override
    public void start() {
        if (!mBaseV.isAnimation())
        EcgService.sendCmd(mBaseV.getAct(), EcgService.start);
    }
}

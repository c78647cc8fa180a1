/*
 * Last step of the nine-step heart-attack risk flow, whose question depends on
 * fxpg0.evaluationType. When that is "1", it asks about starting drug treatment and stores the
 * answer in isMedication; otherwise it asks about diabetes and uses isDiabetes. asksMedication
 * drives the stored field, the tip and the toast alike. next validates with checked, then a dialog
 * sets isSave and starts the CommitP. toNext opens FxpgResultAct with the bean.
 */
package com.user.activity.service.risk6;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.bean.FxpgBean;
import com.bean.FxpgResult;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.service.CommitP;
import com.user.activity.service.FxpgResultAct;
import com.ralvoro.XApp;

import google.zxing.client.android.view.PromptDialog;

@ContentView(R.layout.act_select8)
public class Select9Act extends SelectBaseAct implements CommitP.CommitV{
    @ViewInject({R.id.radio0, R.id.radio1}) RadioButton[] rbs = new RadioButton[2];

    CommitP commitp;

    @ViewInject(R.id.toNext)Button toNext;

    @Override
    protected void init() {
        super.init();
        toNext.setText("提交");

        // Built in init because both dialog buttons in next call commitp.start().
        commitp = new CommitP("C234");
        commitp.init(this);
        // 有值填充
        String answer = getAnswer();
        // Prefills from whichever field getAnswer() selects, so the restored answer matches the
        // question shown.
        if("1".equals(answer)) {
            rbs[0].setChecked(true);
        }else if("0".equals(answer)){
            rbs[1].setChecked(true);
        }
    }

    /**
     * getAnswer and setAnswer must test the same asksMedication(), otherwise an answer is saved to
     * one field and restored from the other.
     */
    public String getAnswer(){
        return asksMedication() ? fxpg0.isMedication : fxpg0.isDiabetes;
    }

    public void setAnswer(String val){
        if(asksMedication()){
            fxpg0.isMedication  = val;
        }else{
            fxpg0.isDiabetes = val;
        }
    }

    @Override
    public boolean checked() {
        if(rbs[0].isChecked()){
            setAnswer("1");
        }else if(rbs[1].isChecked()){
            setAnswer("0");
        }else {
            // The toast reuses getTip(), so the prompt names whichever question is on screen.
            XApp.showToast("请选择" + getTip());
            return false;
        }
        return true;
    }

    @Override
    public int getIndex() {
        return 9;
    }

    @Override
    public String getTip() {
        return asksMedication()  ? "是否启动药物治疗" : "是否患糖尿病";
    }

    public boolean asksMedication(){
        // Compares the raw string, so only exactly "1" selects the medication question. null or
        // any other value falls back to diabetes.
        return "1".equals(fxpg0.evaluationType);
    }

    @Override
    public Object getValue() {
        return fxpg0;
    }

    @Override
    public void toNext(FxpgResult result) {
        // The bean goes through FxpgResultAct's static field. result and the subtitle, which names
        // the flow variant, travel as extras.
        FxpgResultAct.fxpg = (FxpgBean) getValue();

        Intent intent = new Intent(this, FxpgResultAct.class);
        intent.putExtra("result", result);
        intent.putExtra("flag", getSubTitle());
        startActivity(intent);
        finish();
    }

    /**
     * Overrides the base next, which would open S[9], past the end of the nine-entry path.
     */
    @Override
    public void next(View view) {
        if(checked()) {
            new PromptDialog.Builder(this)
                    .setViewStyle(1)
                    .setTitle("是否保存到您的健康档案中")
                    .setMessage("详细的健康档案有助于您的健康管理。")
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setButton1("否", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // isSave is set before start(), so the bean from getValue() holds the
                            // choice when the commit begins.
                            fxpg0.isSave = "0";
                            commitp.start();
                            dialog.dismiss();
                        }
                    }).setButton2("是", new PromptDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    fxpg0.isSave = "1";
                    commitp.start();
                    dialog.dismiss();

                }
            }).show();
        }
    }
}

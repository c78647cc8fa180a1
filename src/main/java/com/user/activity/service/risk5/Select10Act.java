/*
 * Final step of this package's ten-question coronary risk flow. It restores the diabetes yes/no
 * answer and records it in the shared fxpg0 bean. Instead of moving on, it asks whether to save to
 * the health record and starts the CommitP built in init. toNext takes an FxpgResult, passes the
 * bean to FxpgResultAct and opens that screen.
 */
package com.user.activity.service.risk5;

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
public class Select10Act extends SelectBaseAct implements CommitP.CommitV{
    @ViewInject({R.id.radio0, R.id.radio1}) RadioButton[] rbs = new RadioButton[2];

    CommitP commitp;

    @ViewInject(R.id.toNext)Button toNext;

    @Override
    protected void init() {
        super.init();
        toNext.setText("提交");

        // Built in init because both dialog buttons in next call commitp.start().
        commitp = new CommitP("C233");
        commitp.init(this);
        // 有值填充
        String isDiabetes = fxpg0.isDiabetes;
        // A stored "1" ticks the first button and "0" the second. Any other value, such as null on
        // a first visit, leaves both unticked, so checked() will ask for a choice.
        if("1".equals(isDiabetes)) {
            rbs[0].setChecked(true);
        }else if("0".equals(isDiabetes)){
            rbs[1].setChecked(true);
        }
    }

    @Override
    public boolean checked() {
        if(rbs[0].isChecked()){
            fxpg0.isDiabetes = "1";
        }else if(rbs[1].isChecked()){
            fxpg0.isDiabetes = "0";
        }else {
            XApp.showToast("请选择是否患糖尿病");
            return false;
        }
        return true;
    }

    @Override
    public int getIndex() {
        return 10;
    }

    @Override
    public String getTip() {
        return "是否患糖尿病";
    }

    @Override
    public Object getValue() {
        return fxpg0;
    }

    @Override
    public void toNext(FxpgResult result) {
        // The bean goes through FxpgResultAct's static field, while result and the subtitle go as
        // intent extras. finish() then closes this step.
        FxpgResultAct.fxpg = (FxpgBean) getValue();

        Intent intent = new Intent(this, FxpgResultAct.class);
        intent.putExtra("result", result);
        intent.putExtra("flag", getSubTitle());
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the base next, which would open S[10], one past the last entry of the ten-class
     * path.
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
                            // isSave is written before start(), so the bean returned by getValue()
                            // already holds the choice when the commit begins.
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

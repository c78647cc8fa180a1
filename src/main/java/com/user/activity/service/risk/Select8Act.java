/*
 * The last step of an eight-step questionnaire, this screen asks whether the user also has
 * diabetes and writes the answer into the shared static bean fxpg0 from SelectBaseAct. Pressing
 * next checks that one option is picked, then asks in a dialog whether to save to the health
 * record. Either answer sets isSave and starts the CommitP submission. When the result comes back
 * through the CommitV callback toNext, the bean and result go to FxpgResultAct and this screen
 * finishes.
 */
package com.user.activity.service.risk;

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

@ContentView(R.layout.act_select6)
public class Select8Act extends SelectBaseAct implements CommitP.CommitV {
    @ViewInject(R.id.toNext)
    Button toNext;
    @ViewInject({R.id.radio0, R.id.radio1})
    RadioButton[] rbs = new RadioButton[2];
    CommitP commitp;

    @Override
    protected void init() {
        super.init();
        toNext.setText("提交");
        // The presenter gets this screen as its CommitP.CommitV, whose declared callbacks here are
        // getValue, which supplies the bean, and toNext, which takes the result.
        commitp = new CommitP("C097");
        commitp.init(this);
        // Restores an earlier answer: "1" checks the first radio and "0" the second; any other
        // value, null included, leaves both unchecked, so checked() will demand a choice.
        String isDiabetes = fxpg0.isDiabetes;
        if ("1".equals(isDiabetes)) {
            rbs[0].setChecked(true);
        } else if ("0".equals(isDiabetes)) {
            rbs[1].setChecked(true);
        }
    }

    /**
     * Overrides the base next, which would open S[8], one past the end of the eight-entry list;
     * this last step submits instead.
     */
    @Override
    public void next(View v) {
        if (checked()) {
            new PromptDialog.Builder(this)
                    .setViewStyle(1)
                    .setTitle("是否保存到您的健康档案中")
                    .setMessage("详细的健康档案有助于您的健康管理。")
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setButton1("否", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // "0" records that the user declined saving; the submission still runs
                            // either way.
                            fxpg0.isSave = "0";
                            commitp.start();
                            dialog.dismiss();
                        }
                    })
                    .setButton2("是", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            fxpg0.isSave = "1";
                            commitp.start();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Validation also stores the answer in fxpg0 as a side effect, so it must run before the
     * commit reads the bean.
     */
    @Override
    public boolean checked() {
        if (rbs[0].isChecked()) {
            fxpg0.isDiabetes = "1";
        } else if (rbs[1].isChecked()) {
            fxpg0.isDiabetes = "0";
        } else {
            XApp.showToast("请选择是否患有糖尿病");
            return false;
        }
        return true;
    }

    @Override
    public Object getValue() {
        return fxpg0;
    }

    @Override
    public void toNext(FxpgResult result) {
        // The bean reaches the result screen through a static field, while the result and subtitle
        // travel as intent extras.
        FxpgResultAct.fxpg = (FxpgBean) getValue();
        Intent intent = new Intent(this, FxpgResultAct.class);
        intent.putExtra("result", result);
        intent.putExtra("flag", getSubTitle());
        startActivity(intent);
        finish();
    }


    /**
     * The 1-based position in S; up uses it to go back to S[6], Select7Act.
     */
    @Override
    public int getIndex() {
        return 8;
    }

    @Override
    public String getTip() {
        return "是否同时患有糖尿病";
    }

}

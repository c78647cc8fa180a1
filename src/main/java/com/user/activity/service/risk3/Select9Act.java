/*
 * Last screen of the nine-step questionnaire in this package. It takes the serum triglyceride
 * value typed into value0 and stores it on the shared fxpg0 bean. Instead of moving on to another
 * step, it asks through a PromptDialog whether to save to the health record. Either answer writes
 * isSave and calls commitp.start(). toNext, the CommitP.CommitV callback, takes an FxpgResult,
 * hands the bean to FxpgResultAct and opens that screen.
 */
package com.user.activity.service.risk3;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bean.FxpgBean;
import com.bean.FxpgResult;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.service.CommitP;
import com.user.activity.info.GetValue;
import com.user.activity.service.FxpgResultAct;
import com.ralvoro.XApp;

import google.zxing.client.android.view.PromptDialog;

@ContentView(R.layout.act_select2)
public class Select9Act extends SelectBaseAct implements CommitP.CommitV {
    CommitP commitp;
    @ViewInject(R.id.toNext)
    Button toNext;
    String digits = "0123456789.";

    @Override
    protected void init() {
        // Must come first: the base init looks up unit0 and value0, which the lines below use.
        super.init();
        toNext.setText("提交");
        // The CommitP is built and bound to this activity here, so next() can call start() on it
        // later.
        commitp = new CommitP("C230");
        commitp.init(this);
        unit0.setText("mmol/L");
        // Prefills from fxpg0 so a value entered on an earlier visit reappears.
        value0.setText(fxpg0.triglyceride);
        EditText et = (EditText) value0;
        // A limit of 3 characters, with digits and a dot allowed: "5.6" fits, "12.5" does not.
        GetValue.setMaxLength(et, 3);
        GetValue.setInputType(et, digits);
    }

    @Override
    public boolean checked() {
        // An empty field shows the getTip text as a toast and blocks submission. Any non-empty
        // text is stored as typed, without numeric parsing.
        if (!TextUtils.isEmpty(value0.getText())) {
            fxpg0.triglyceride = value0.getText().toString();
            return true;
        } else XApp.showToast(getTip());
        return false;
    }

    @Override
    public Object getValue() {
        return fxpg0;
    }

    @Override
    public void toNext(FxpgResult result) {
        // The bean goes through the static FxpgResultAct.fxpg field, and the result and subtitle
        // go through the "result" and "flag" extras.
        FxpgResultAct.fxpg = (FxpgBean) getValue();
        Intent intent = new Intent(this, FxpgResultAct.class);
        intent.putExtra("result", result);
        intent.putExtra("flag", getSubTitle());
        startActivity(intent);
        // finish() drops this step, so Back from the result screen does not return here.
        finish();
    }

    @Override
    public void next(View v) {
        // Replaces the base next(): getIndex() is 9 and S has 9 entries, so S[9] would be past the
        // end. This step submits instead.
        if (checked())
            new PromptDialog.Builder(this)
                    .setViewStyle(1)
                    .setTitle("是否保存到您的健康档案中")
                    .setMessage("详细的健康档案有助于您的健康管理。")
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setButton1("否", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // "否" (no) stores "0" before commitp.start() runs, so the flag is
                            // already set when the commit starts.
                            fxpg0.isSave = "0";
                            commitp.start();
                            dialog.dismiss();
                        }
                    })
                    .setButton2("是", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // "是" (yes) stores "1", again before start.
                            fxpg0.isSave = "1";
                            commitp.start();
                            dialog.dismiss();
                        }
                    })
                    .show();
    }

    @Override
    public int getIndex() {
        // Equals S.length, so the base progress bar reads 9/9 and tip1 gets zero weight.
        return 9;
    }

    @Override
    public String getTip() {
        return "请填写血清甘油三酯";
    }
}

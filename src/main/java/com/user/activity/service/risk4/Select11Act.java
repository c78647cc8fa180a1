/*
 * Last of the eleven steps in this package. A yes/no radio pair records whether drug treatment was
 * started, as fxpg0.isMedication "1" or "0". A PromptDialog then asks whether to save to the
 * health record, sets isSave and calls commitp.start(). toNext, the CommitP.CommitV callback,
 * passes the bean to FxpgResultAct through a static field, and the FxpgResult and subtitle through
 * the Intent.
 */
package com.user.activity.service.risk4;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.bean.FxpgResult;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.service.CommitP;
import com.user.activity.service.FxpgResultAct;
import com.ralvoro.XApp;

import google.zxing.client.android.view.PromptDialog;

@ContentView(R.layout.act_select9)
public class Select11Act extends SelectBaseAct implements CommitP.CommitV {
    CommitP commitp;
    @ViewInject(R.id.tips)
    TextView tips;
    @ViewInject(R.id.toNext)
    Button toNext;

    @ViewInject({R.id.radio0, R.id.radio1})
    RadioButton[] rbs = new RadioButton[2];

    @Override
    protected void init() {
        // Runs the base lookups and progress bar first, then this step's own setup.
        super.init();
        toNext.setText("提交");
        // Created and bound here; next() calls start() on it, so this must have run first.
        commitp = new CommitP("C232");
        commitp.init(this);
        String isMedication = fxpg0.isMedication;
        // Restores a previous answer. Any value other than "1" or "0", including null, leaves both
        // buttons unchecked.
        if ("1".equals(isMedication)) {
            rbs[0].setChecked(true);
        } else if ("0".equals(isMedication)) {
            rbs[1].setChecked(true);
        }
    }

    @Override
    public boolean checked() {
        // If neither button is selected, a toast shows and false is returned, which stops next()
        // from opening the dialog.
        if (rbs[0].isChecked()) {
            fxpg0.isMedication = "1";
        } else if (rbs[1].isChecked()) {
            fxpg0.isMedication = "0";
        } else {
            XApp.showToast("请选择是否启动降压药物治疗");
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
        // The bean travels through the static field, while the result and subtitle travel as the
        // "result" and "flag" extras.
        FxpgResultAct.fxpg = (FxpgBean) getValue();
        Intent intent = new Intent(this, FxpgResultAct.class);
        intent.putExtra("result", result);
        intent.putExtra("flag", getSubTitle());
        startActivity(intent);
        // finish() drops this screen, so Back from the result does not return here.
        finish();
    }

    @Override
    public void next(View v) {
        // Replaces the base next(): getIndex() is 11 and S holds 11 classes, so S[11] would be out
        // of range.
        if (checked())
            new PromptDialog.Builder(this)
                    .setViewStyle(1)
                    .setTitle("是否保存到您的健康档案中")
                    .setMessage("详细的健康档案有助于您的健康管理。")
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setButton1("否", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // "否" (no) stores "0" before commitp.start(), so the choice is set
                            // when the commit begins.
                            fxpg0.isSave = "0";
                            commitp.start();
                            dialog.dismiss();
                        }
                    })
                    .setButton2("是", new PromptDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // "是" (yes) stores "1", likewise before start.
                            fxpg0.isSave = "1";
                            commitp.start();
                            dialog.dismiss();
                        }
                    })
                    .show();
    }

    @Override
    public int getIndex() {
        // Matches S.length, so the progress label reads 11/11 and the remaining weight is 0.
        return 11;
    }

    @Override
    public String getTip() {
        return "是否启动药物治疗";
    }
}

/*
 * Shows the final yes/no question of this package's questionnaire as two radio buttons and submits
 * the collected answers. init restores the choice from fxpg0.isMedication, and checked requires
 * one button to be selected and writes "1" or "0" back. next then asks in a dialog whether to keep
 * the record, sets fxpg0.isSave and calls commitp.start(). toNext opens FxpgResultAct with the
 * FxpgResult it receives.
 */
package com.user.activity.service.risk9;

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
public class Select9Act extends SelectBaseAct implements CommitP.CommitV {
    @ViewInject({R.id.radio0, R.id.radio1})
    RadioButton[] rbs = new RadioButton[2];
    @ViewInject(R.id.toNext)
    Button toNext;
    @ViewInject(R.id.tips)
    TextView tips;
    CommitP commitp;

    @Override
    protected void init() {
        super.init();
        toNext.setText("提交");
        commitp = new CommitP("C237");
        commitp.init(this);
        // Any value other than "1" or "0", including null, leaves both buttons clear, so the user
        // must pick one.
        String str = fxpg0.isMedication;
        if ("1".equals(str)) {
            rbs[0].setChecked(true);
        } else if ("0".equals(str)) {
            rbs[1].setChecked(true);
        }
    }

    @Override
    public String getTip() {
        return "是否启动降压药物治疗";
    }

    @Override
    public boolean checked() {
        // With neither button selected, the toast is shown and false keeps next from opening the
        // dialog.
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
    public int getIndex() {
        // 9 is the last entry of this package's nine-class S, so the progress bar reads "9/9", and
        // next is overridden rather than looking up S[9].
        return 9;
    }

    @Override
    public Object getValue() {
        return fxpg0;
    }

    @Override
    public void toNext(FxpgResult result) {
        FxpgResultAct.fxpg = (FxpgBean) getValue();
        Intent intent = new Intent(this, FxpgResultAct.class);
        intent.putExtra("result", result);
        intent.putExtra("flag", getSubTitle());
        startActivity(intent);
        finish();
    }

    @Override
    public void next(View v) {
        // Each button stores its choice in isSave before commitp.start(), then dismisses the
        // dialog.
        if (checked())
            new PromptDialog.Builder(this).setViewStyle(1).setTitle("是否保存到您的健康档案中").setMessage("详细的健康档案有助于您的健康管理。").setTitleColor(getResources().getColor(R.color.white)).setButton1("否", new PromptDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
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

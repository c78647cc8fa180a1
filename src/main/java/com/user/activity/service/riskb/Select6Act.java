/*
 * Answers are held in the shared fxpg0. The user's save choice is written into its isSave field
 * before commitp.start() runs, and toNext() later copies fxpg0 to FxpgResultAct.fxpg and passes
 * the FxpgResult and the subtitle on as extras. init() must run before next(), since init()
 * creates commitp.
 */
package com.user.activity.service.riskb;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bean.FxpgBean;
import com.bean.FxpgResult;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.service.CommitP;
import com.user.activity.service.FxpgQuestion;
import com.user.activity.service.FxpgResultAct;

import google.zxing.client.android.view.PromptDialog;

/**
 * Last step (6 of 6): diabetes. It submits the answers through CommitP("C239") instead of opening
 * another step, then opens the result screen.
 */
@ContentView(R.layout.act_select6)
public class Select6Act extends SelectBaseAct implements CommitP.CommitV {
    static final FxpgQuestion Q = FxpgQuestion.DIABETES;
    /**
     * The layout's toNext button, relabelled in init().
     */
    @ViewInject(R.id.toNext)
    Button toNext;
    /**
     * Created in init(); null until then.
     */
    CommitP commitp;

    @Override
    protected void init() {
        super.init();
        Q.show(this, fxpg0);
        toNext.setText("提交");
        // Built after super.init() and Q.show, with this activity passed to init() as its CommitV.
        commitp = new CommitP("C239");
        commitp.init(this);
    }

    @Override
    public int getIndex() {
        return 6;
    }

    @Override
    public String getTip() {
        return Q.tip;
    }

    @Override
    public boolean checked() {
        return Q.take(this, fxpg0);
    }

    /**
     * Replaces the base next(), which would open S[getIndex()], here S[6], past the end of S; an
     * unaccepted answer shows no dialog.
     */
    @Override
    public void next(View v) {
        // Either answer sets isSave before submitting. toNext() runs with the server's result.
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

    @Override
    public Object getValue() {
        return fxpg0;
    }

    @Override
    public void toNext(FxpgResult result) {
        // Set before startActivity so the result screen can read the answers from this static
        // field.
        FxpgResultAct.fxpg = (FxpgBean) getValue();
        Intent intent = new Intent(this, FxpgResultAct.class);
        intent.putExtra("result", result);
        intent.putExtra("flag", getSubTitle());
        startActivity(intent);
        // Closes this last step so that going back from the result does not return to it.
        finish();
    }
}

/*
 * The last step of a seven-step questionnaire, this screen asks which of four listed diseases the
 * user also has, with a "none" box kept exclusive of the four. The answer is stored in fxpg0.type
 * as a four-character string of '0'/'1' flags, one per box in check order, and init turns a saved
 * string back into ticks. next always passes validation, then asks whether to save to the health
 * record and starts the CommitP submission. toNext then hands the bean and result to
 * FxpgResultAct.
 */
package com.user.activity.service.risk1;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bean.FxpgBean;
import com.bean.FxpgResult;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.service.CommitP;
import com.user.activity.service.FxpgResultAct;

import google.zxing.client.android.view.PromptDialog;

@ContentView(R.layout.act_select5_s)
public class Select7Act extends SelectBaseAct implements CommitP.CommitV, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.check)
    CheckBox checkNone;
    @ViewInject(R.id.toNext)
    Button toNext;

    @ViewInject({R.id.check0, R.id.check1, R.id.check2, R.id.check3})
    CheckBox[] check = new CheckBox[4];
    CommitP commitp;


    @Override
    protected void init() {
        super.init();
        toNext.setText("提交");
        commitp = new CommitP("C098");
        commitp.init(this);
        // The none listener is attached before the box is checked, so checking it runs
        // onCheckedChanged and clears the four boxes. Their own listeners are only added
        // afterwards.
        checkNone.setOnCheckedChangeListener(this);
        String type = fxpg0.type;
        // "None" starts checked and stays so only if the saved string holds no '1'.
        checkNone.setChecked(true);
        for (int i = 4 - 1; i >= 0; i--) {
            check[i].setOnCheckedChangeListener(this);
        }
        // type holds one '0'/'1' flag per disease checkbox
        if (!TextUtils.isEmpty(type)) {
            // Capping at four stops a longer string from indexing past the array; a shorter one
            // restores only its leading flags. For "0101", check[1] and check[3] become checked
            // and none is cleared.
            for (int i = Math.min(type.length(), 4) - 1; i >= 0; i--) {
                // Only the character '1' ticks a box; any other character leaves it unchecked.
                if (type.charAt(i) - '0' == 1) {
                    check[i].setChecked(true);
                    checkNone.setChecked(false);
                }
            }
        }
    }


    /**
     * Any combination is accepted, including nothing ticked, which encodes as "0000"; ticking
     * boxes 0 and 2 gives "1010".
     */
    @Override
    public boolean checked() {
        StringBuilder builder = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            if (check[i].isChecked()) {
                builder.append('1');
            } else {
                builder.append('0');
            }
        }
        fxpg0.type = builder.toString();
        return true;
    }

    /**
     * Overrides the base next, which would open S[7], one past the end of the seven-entry list;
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


    /**
     * Only a change to checked acts, so the boxes that "none" clears fire with false and cause no
     * loop. Unticking everything, "none" included, is allowed and encodes the same as "none".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.check) {
            if (isChecked) {
                for (int i = check.length - 1; i >= 0; i--) {
                    check[i].setChecked(false);
                }
            }
        } else {
            if (isChecked) {
                checkNone.setChecked(false);
            }
        }
    }

    /**
     * The last entry in the seven-entry S; up returns to S[5], Select6Act.
     */
    @Override
    public int getIndex() {
        return 7;
    }

    @Override
    public String getTip() {
        return "是否同时患有以下疾病";
    }
}

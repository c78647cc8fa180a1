/*
 * Shows the last question of this package's questionnaire as condition checkboxes plus a separate
 * "none" box (the checkAll field), and submits the answers. init restores the ticks from the digit
 * string in the shared fxpg0.type, and checked writes them back as one '0' or '1' per box. next
 * asks in a dialog whether to keep the record, then sets fxpg0.isSave and calls commitp.start().
 * onCheckedChanged keeps the "none" box and the individual boxes mutually exclusive, and toNext
 * opens FxpgResultAct with the FxpgResult it receives.
 */
package com.user.activity.service.risk8;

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
public class Select8Act extends SelectBaseAct implements CommitP.CommitV, CompoundButton.OnCheckedChangeListener {
    @ViewInject({R.id.check0, R.id.check1, R.id.check2, R.id.check3})
    CheckBox[] check = new CheckBox[4];
    @ViewInject(R.id.toNext)
    Button toNext;
    @ViewInject(R.id.check)
    CheckBox checkAll;
    CommitP commitp;

    @Override
    protected void init() {
        super.init();
        toNext.setText("提交");
        // The "C236" code is passed to CommitP as given, and commitp must be built and given this
        // screen before next can call start() on it.
        commitp = new CommitP("C236");
        commitp.init(this);
        // The "none" listener is attached before "none" is ticked, so ticking it runs
        // onCheckedChanged and clears every box; the box listeners are attached only afterwards.
        checkAll.setOnCheckedChangeListener(this);
        String str = fxpg0.type;
        checkAll.setChecked(true);
        for (int i = check.length; --i >= 0; ) {
            check[i].setOnCheckedChangeListener(this);
        }
        // Only a '1' at position i ticks box i: for "0100", box 1 is ticked, its listener unticks
        // "none", and the other boxes stay clear. An empty or null type leaves "none" ticked, and
        // the Math.min bound ignores digits beyond the fourth.
        if (!TextUtils.isEmpty(str)) {
            int len = Math.min(str.length(), check.length);
            for (int i = len; --i >= 0; ) {
                if (str.charAt(i) - '0' == 1) {
                    check[i].setChecked(true);
                    checkAll.setChecked(false);
                }
            }
        }
        check[0].setText("\t糖尿病");
        check[1].setText("\t冠心病");
        // Only the first two boxes are shown, but the hidden two still feed positions 2 and 3 of
        // the stored string.
        check[2].setVisibility(View.INVISIBLE);
        check[3].setVisibility(View.INVISIBLE);
    }

    @Override
    public String getTip() {
        return "是否同时患有以下疾病";
    }

    @Override
    public boolean checked() {
        // The result is always four digits in box order: only box 1 ticked gives "0100", and
        // nothing ticked gives "0000", so this step never blocks.
        StringBuilder sb = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            if (check[i].isChecked())
                sb.append('1');
            else
                sb.append('0');
        }
        fxpg0.type = sb.toString();
        return true;
    }

    @Override
    public int getIndex() {
        return 8;
    }

    @Override
    public void next(View v) {
        // Replaces the base next, which would look up S[8], one past the end of the eight-entry S
        // array. Both dialog buttons store the choice in isSave before commitp.start() and then
        // close the dialog.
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
        // The bean reaches FxpgResultAct through its static field, and the subtitle travels as the
        // "flag" extra; finish takes this screen off the back stack.
        FxpgResultAct.fxpg = (FxpgBean) getValue();
        Intent intent = new Intent(this, FxpgResultAct.class);
        intent.putExtra("result", result);
        intent.putExtra("flag", getSubTitle());
        startActivity(intent);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking "none" unticks every box, and ticking any box unticks "none". Unticking does
        // nothing, so all boxes may end up clear.
        if (buttonView.getId() == R.id.check) {
            if (isChecked) {
                for (int i = check.length; --i >= 0; ) {
                    check[i].setChecked(false);
                }
            }
        } else {
            if (isChecked)
                checkAll.setChecked(false);
        }
    }
}

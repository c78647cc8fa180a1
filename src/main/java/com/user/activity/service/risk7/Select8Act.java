/*
 * Last step of the atrial-fibrillation stroke flow. It shows an exclusive allCheck box plus four
 * disease boxes, whose ticks are kept in fxpg0.type as a four-character 0/1 string. init restores
 * the ticks from that string and relabels the boxes for the active variant, and onCheckedChanged
 * keeps allCheck exclusive of the others. next records the string via checked, then a dialog sets
 * isSave and starts the CommitP. toNext opens FxpgResultAct with the bean.
 */
package com.user.activity.service.risk7;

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

/**
 * 是否患过以下疾病
 */
@ContentView(R.layout.act_select5_s)
public class Select8Act extends SelectBaseAct  implements CommitP.CommitV, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.check) CheckBox allCheck;
    @ViewInject({R.id.check0, R.id.check1, R.id.check2, R.id.check3}) CheckBox[] check = new CheckBox[4];

    CommitP commitp;

    @ViewInject(R.id.toNext)Button toNext;

    @Override
    protected void init() {
        super.init();

        toNext.setText("提交");

        commitp = new CommitP("C235");
        commitp.init(this);

        // allCheck's listener is attached first, so setChecked(true) below clears the four boxes.
        // Their own listeners are attached afterwards, and then the stored ticks are reapplied.
        allCheck.setOnCheckedChangeListener(this);

        String type = fxpg0.type;
        allCheck.setChecked(true);
        for(int i = 4; --i>= 0; ) {
            check[i].setOnCheckedChangeListener(this);
        }
        if(!TextUtils.isEmpty(type)) {
            // Character i of type maps to check[i], only '1' ticks a box, and at most four
            // characters are read. For example, "0101" ticks check[1] and check[3] and unticks
            // allCheck.
            for(int i = Math.min(type.length(), 4); --i >= 0; ) {
                if(type.charAt(i) - '0' == 1){
                    check[i].setChecked(true);
                    allCheck.setChecked(false);
                }
            }
        }
        // The isStrokeOnly() path lists three diseases. INVISIBLE hides the fourth box while
        // keeping its space in the layout.
        if(isStrokeOnly()){
            check[0].setText("\t糖尿病");
            check[1].setText("\t短暂性脑缺血");
            check[2].setText("\t脑卒中");
            check[3].setVisibility(View.INVISIBLE);
        }else{
            check[0].setText("\t糖尿病");
            check[1].setText("\t充血性心力衰竭");
            check[2].setText("\t左室肥厚");
            check[3].setText("\t心肌梗死");
        }
    }

    @Override
    public int getIndex() {
        // Returns the last position of the active path: 6 is S.length on the stroke-only path, and
        // 8 is S1.length otherwise.
        return isStrokeOnly() ? 6 : 8;
    }

    @Override
    public String getTip() {
        return "是否同时患有以下疾病";
    }

    @Override
    public boolean checked() {
        // 随便点儿哪个都行
        StringBuilder type = new StringBuilder(4);
        // Always returns true, so any combination, including nothing ticked, is accepted. On the
        // stroke-only path, the hidden check[3] still supplies the fourth character.
        for(int i = 0; i < 4; ++i) {
            if(check[i].isChecked())
                type.append('1');
            else
                type.append('0');
        }
        fxpg0.type = type.toString();
        return true;
    }

    /**
     * Overrides the base next, which would index one past the end of the active path.
     */
    @Override
    public void next(View view) {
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking allCheck clears the four boxes, and ticking any of them clears allCheck. Unticks
        // do nothing, so the setChecked(false) calls made here don't cascade.
        if(buttonView.getId() == R.id.check){
            if(isChecked)
                for(int i = check.length; --i >= 0; ){
                    check[i].setChecked(false);
                }
        }else{
            if(isChecked){
                allCheck.setChecked(false);
            }
        }
    }
}

/*
 * Shared base for the ten steps of the coronary risk flow. Each step's init fills in the subtitle,
 * the numbered question and a progress bar. checked() stores the step's answer in the static
 * fxpg0. next and up then move through S by the 1-based getIndex(), finishing the current step.
 */
package com.user.activity.service.risk5;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.ralvoro.BaseAct;

public abstract class SelectBaseAct extends BaseAct {

    /**
     * Static, so every step, each a separate activity, reads and writes one bean.
     */
    public static FxpgBean fxpg0  = new FxpgBean();

    protected TextView unit0;
    protected TextView value0;

    protected TextView tip, tip0;

    View tip1;

    public static Class<?>[] S = {
            Select1Act.class,//1
            Select2Act.class,//2
            Select3Act.class,//3
            Select4Act.class,//4
            Select5Act.class,//5
            Select6Act.class,//6
            Select7Act.class,//7
            Select8Act.class,//8
            Select9Act.class,//9
            Select10Act.class//10
    };

    @Override
    protected void init() {
        findById(R.id.subTitle).setText(getSubTitle());

        setTitle("风险评估");

        unit0 = findById(R.id.unit0);
        value0 = findById(R.id.value0);

        tip = findById(R.id.tip);
        tip.setText(getIndex() + "." + getTip());

        tip0 = findById(R.id.tip0);
        // tip0 and tip1 split their row by weight to form a progress bar. At step 3 of 10 they get
        // weights 3 and 7.
        tip1 = findViewById(R.id.tip1);

        ((LinearLayout.LayoutParams) tip0.getLayoutParams()).weight = getIndex();
        ((LinearLayout.LayoutParams) tip1.getLayoutParams()).weight = S.length  - getIndex();
        tip0.setText(getIndex()+"/"+S.length);
    }

    public void next(View view){
        if (checked()) {
            // getIndex() is 1-based, so S[getIndex()] is the following step: step 4 opens S[4],
            // Select5Act.
            startActivity(new Intent(this, S[getIndex()]));
            finish();
        }
    }

    public void up(View view) {
        // S[getIndex() - 2] is the previous step: step 10 opens S[8], Select9Act.
        startActivity(new Intent(this, S[getIndex() - 2]));
        finish();
    }

    public abstract boolean checked() ;

    public abstract int getIndex();

    public abstract String getTip();

    public String getSubTitle(){
        return "10年冠心病风险评估";
    }

    private TextView findById(int id) {
        View v = findViewById(id);
        return v != null ? (TextView) v : null;
    }

}

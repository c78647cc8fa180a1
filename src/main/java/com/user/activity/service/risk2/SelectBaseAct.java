/*
 * Shared base for the seven step screens of a hypertension questionnaire, all reading and writing
 * the single static FxpgBean fxpg0. S lists the steps in order, so a step's 1-based getIndex()
 * picks its neighbours and sizes the progress bar. Unlike the other bases, init can take a year
 * count from the "type" intent extra into fxpg0.type, and the subtitle is built from that value.
 * next validates with checked before moving on, while up goes back without validating.
 */
package com.user.activity.service.risk2;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;

public abstract class SelectBaseAct extends BaseAct {
    public static FxpgBean fxpg0 = new FxpgBean();
    public static Class<?>[] S = new Class<?>[]{
            Select1Act.class, Select2Act.class, Select3Act.class, Select4Act.class,
            Select5Act.class, Select6Act.class, Select7Act.class
    };
    protected TextView unit0;
    protected TextView value0;
    protected TextView tip;
    protected TextView tip0;
    View tip1;

    @Override
    protected void init() {
        // -1 marks a missing extra, and then fxpg0.type is left as is. Steps opened without the
        // extra therefore keep the years an earlier step stored; an extra of 5 stores "5".
        int i = getIntent().getIntExtra("type", -1);
        System.out.println(i + "===========");
        if(i!=-1){
          fxpg0.type = String.valueOf(i);
        }
        findById(R.id.subTitle).setText(getSubTitle());
        setTitle("风险评估");
        unit0 = findById(R.id.unit0);
        value0 = findById(R.id.value0);
        tip = findById(R.id.tip);
        tip.setText(getIndex() + "." + getTip());
        tip0 = findById(R.id.tip0);
        tip1 = findViewById(R.id.tip1);
        ((LinearLayout.LayoutParams) tip0.getLayoutParams()).weight = getIndex();
        ((LinearLayout.LayoutParams) tip1.getLayoutParams()).weight = S.length - getIndex();
        tip0.setText(getIndex() + "/" + S.length);
    }

    public abstract int getIndex();

    public abstract String getTip();

    public abstract boolean checked();

    public void next(View v) {
        if (checked()) {
            // S[getIndex()] is the following step because indices are 1-based.
            startActivity(new Intent(this, S[getIndex()]));
            finish();
        }
    }

    public void up(View v) {
        // getIndex() - 2 is the preceding step; step 3 opens S[1], Select2Act.
        startActivity(new Intent(this, S[getIndex() - 2]));
        finish();
    }

    public String getSubTitle(){
     // When fxpg0.type is "5", the subtitle starts with 5 followed by the suffix text; 1 is passed
     // as the second argument.
     int years = FormatUtils.toInteger(fxpg0.type,1);
        System.out.println(years+"-------");
        return years + "年高血压风险评估";
    }

    /**
     * Returns null when the id is absent, otherwise casts the view to TextView.
     */
    private TextView findById(int id) {
        View v = findViewById(id);
        if (v != null) {
            return (TextView) v;
        }
        return null;
    }

}

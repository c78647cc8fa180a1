/*
 * Base for the nine steps of the heart-attack risk flow, which serves two variants chosen by
 * fxpg0.evaluationType. init first copies an int "type" extra into that field, then builds the
 * subtitle, numbered question and progress bar. Steps keep their answers in the static fxpg0 and
 * move through S by 1-based index.
 */
package com.user.activity.service.risk6;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;

public abstract class SelectBaseAct extends BaseAct {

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
    };

    public String evaluationType;

    @Override
    protected void init() {

        // -1 means the extra is absent, so a type already in fxpg0 is kept. This runs before
        // getSubTitle() and getTip(), which read the type.
        int exType = getIntent().getIntExtra("type", -1);
        if(exType != -1)
            fxpg0.evaluationType = String.valueOf(exType);

        findById(R.id.subTitle).setText(getSubTitle());

        setTitle("风险评估");

        unit0 = findById(R.id.unit0);
        value0 = findById(R.id.value0);

        tip = findById(R.id.tip);
        tip.setText(getIndex() + "." + getTip());

        tip0 = findById(R.id.tip0);
        tip1 = findViewById(R.id.tip1);

        ((LinearLayout.LayoutParams) tip0.getLayoutParams()).weight = getIndex();
        ((LinearLayout.LayoutParams) tip1.getLayoutParams()).weight = S.length  - getIndex();
        tip0.setText(getIndex()+"/"+S.length);
    }

    public void next(View view){
        if (checked()) {
            // Step n opens S[n]: step 8 goes to S[8], Select9Act.
            startActivity(new Intent(this, S[getIndex()]));
            finish();
        }
    }

    public void up(View view) {
        startActivity(new Intent(this, S[getIndex() - 2]));
        finish();
    }

    public abstract boolean checked() ;

    public abstract int getIndex();

    public abstract String getTip();

    public String getSubTitle(){
        // An ext of 1 gives the 10-year title; any other number gives the 2-year recurrence title.
        int ext = FormatUtils.toInteger(SelectBaseAct.fxpg0.evaluationType, 1);
        return ((ext == 1 ? "10年" : "2年再发") + "心梗风险评估");
    }

    private TextView findById(int id) {
        View v = findViewById(id);
        return v != null ? (TextView) v : null;
    }

}

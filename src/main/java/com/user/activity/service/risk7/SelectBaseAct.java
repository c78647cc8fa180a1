/*
 * Base for the steps of the atrial-fibrillation stroke flow, which has two paths. isStrokeOnly()
 * picks the six-step S when evaluationType is 1, or the eight-step S1 otherwise. init copies an
 * int "type" extra into fxpg0.evaluationType before anything reads it, then sets the subtitle,
 * numbered question and a progress bar sized to the active path. next and up move along that path
 * by the 1-based getIndex().
 */
package com.user.activity.service.risk7;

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

    /**
     * S is the six-step path used when isStrokeOnly() is true, and it skips Select6Act and
     * Select7Act. S1 is the full eight-step path.
     */
    public static Class<?>[] S = {
            Select1Act.class,//1
            Select2Act.class,//2
            Select3Act.class,//3
            Select4Act.class,//4
            Select5Act.class,//5
            Select8Act.class,//8
    }, S1 = {
            Select1Act.class,//1
            Select2Act.class,//2
            Select3Act.class,//3
            Select4Act.class,//4
            Select5Act.class,//5
            Select6Act.class,//6
            Select7Act.class,//7
            Select8Act.class,//8
    };

    @Override
    protected void init() {
        // -1 means no extra, which keeps the type already in the shared bean. It must be stored
        // before getSubTitle(), getIndex() and getTip(), since those may depend on isStrokeOnly().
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
        ((LinearLayout.LayoutParams) tip1.getLayoutParams()).weight = (isStrokeOnly() ? S.length : S1.length) - getIndex();
        // The total is the length of whichever path is active. For example, step 3 on the
        // isStrokeOnly() path shows "3/6".
        tip0.setText(getIndex()+"/"+ (isStrokeOnly() ? S.length : S1.length));
    }

    public void next(View view){
        if (checked()) {
            // A step whose getIndex() is 5 opens S[5], Select8Act, on the stroke-only path, and
            // S1[5], Select6Act, on the full path.
            startActivity(new Intent(this, isStrokeOnly() ? S[getIndex()] : S1[getIndex()]));
            finish();
        }
    }

    public void up(View view) {
        // From Select8Act on the stroke-only path, getIndex() is 6, so S[4], Select5Act, opens.
        startActivity(new Intent(this, isStrokeOnly() ? S[getIndex() - 2] : S1[getIndex() - 2]));
        finish();
    }

    public abstract boolean checked() ;

    public abstract int getIndex();

    public abstract String getTip();

    public String getSubTitle(){
        return FormatUtils.toInteger(SelectBaseAct.fxpg0.evaluationType, 1) == 1 ? "5年房颤卒中风险评估" : "5年房颤卒中及死亡风险评估";
    }

    private TextView findById(int id) {
        View v = findViewById(id);
        return v != null ? (TextView) v : null;
    }

    /**
     * Uses the same test as getSubTitle(), so 1 selects both the stroke-only title and the
     * stroke-only path.
     */
    protected boolean isStrokeOnly(){
        return FormatUtils.toInteger(SelectBaseAct.fxpg0.evaluationType, 1) == 1;
    }

}

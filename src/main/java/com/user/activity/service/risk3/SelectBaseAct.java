/*
 * Abstract base for the question screens of this package. init fills the subtitle, the numbered
 * question and a progress bar from each subclass's getIndex and getTip. next and up move by
 * position in S. All steps share the static fxpg0 bean, so answers persist while the user moves
 * between screens.
 */
package com.user.activity.service.risk3;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.ralvoro.BaseAct;

public abstract class SelectBaseAct extends BaseAct {
    /**
     * The order here defines the step numbers: each subclass's getIndex must equal its 1-based
     * position in this array.
     */
    public static Class<?>[] S = {Select1Act.class, Select2Act.class, Select3Act.class, Select4Act.class, Select5Act.class, Select6Act.class, Select7Act.class, Select8Act.class, Select9Act.class};
    /**
     * Static, so one bean is shared by every step for as long as the class is loaded, and each
     * step writes its own fields.
     */
    public static FxpgBean fxpg0 = new FxpgBean();
    protected TextView unit0, value0,  tip, tip0;
    View tip1;

    @Override
    protected void init() {
        // findById returns null for a missing view, so every layout needs subTitle, tip and tip0.
        // unit0 and value0 simply stay null when absent.
        findById(R.id.subTitle).setText(getSubTitle());
        setTitle("风险评估");
        unit0 = findById(R.id.unit0);
        value0 = findById(R.id.value0);
        tip = findById(R.id.tip);
        tip.setText(getIndex() + "." + getTip());
        tip0 = findById(R.id.tip0);
        tip1 = findViewById(R.id.tip1);
        // progress bar: tip0 covers the finished steps, tip1 the remaining ones
        ((LinearLayout.LayoutParams) tip0.getLayoutParams()).weight = getIndex();
        ((LinearLayout.LayoutParams) tip1.getLayoutParams()).weight = S.length - getIndex();
        // For step 3 the weights are 3 and 6 and the label reads "3/9".
        tip0.setText(getIndex() + "/" + S.length);
    }

    public abstract String getTip();

    public abstract int getIndex();

    public String getSubTitle(){
        return "8年糖尿病风险评估";
    }

    public abstract boolean checked();

    // getIndex() is 1-based, so S[getIndex()] is the following step
    public void next(View v) {
        if (checked()) {
            startActivity(new Intent(this, S[getIndex()]));
            finish();
        }
    }

    public void up(View v) {
        // Goes to the previous step: index 2 gives S[0], Select1Act.
        startActivity(new Intent(this, S[getIndex() - 2]));
        finish();
    }

    private TextView findById(int id) {
        // Any view found is cast to TextView, so the looked-up ids must be TextViews or subclasses
        // of it.
        View v = findViewById(id);
        if (v != null)
            return (TextView) v;
        return null;
    }
}

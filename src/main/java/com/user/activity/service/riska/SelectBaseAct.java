/*
 * Base for this package's question screens: it fills the header and a progress bar from each
 * subclass's 1-based getIndex. next or up opens the neighbouring Activity in S, with next doing so
 * only after checked has stored the answer in fxpg0.
 */
package com.user.activity.service.riska;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.ralvoro.BaseAct;

public abstract class SelectBaseAct extends BaseAct {
    protected TextView unit0, value0;
    protected TextView tip, tip0;
    View tip1;

    public abstract boolean checked();

    public abstract int getIndex();

    public abstract String getTip();

    /**
     * Static, so answers outlive each finished screen and stay visible to every screen in this
     * package.
     */
    public static FxpgBean fxpg0 = new FxpgBean();
    public static Class<?>[] S = {Select1Act.class, Select2Act.class, Select3Act.class,
            Select4Act.class, Select5Act.class, Select6Act.class, Select7Act.class, Select8Act.class};

    @Override
    protected void init() {
        findById(R.id.subTitle).setText(getSubTitle());
        setTitle("风险评估");
        unit0 = findById(R.id.unit0);
        value0 = findById(R.id.value0);
        tip = findById(R.id.tip);
        tip.setText(getIndex() + "." + getTip());

        tip0 = findById(R.id.tip0);
        // Step 8 of 8 gets weights 8 and 0 and shows "8/8".
        tip1 = findViewById(R.id.tip1);
        ((LinearLayout.LayoutParams) tip0.getLayoutParams()).weight = getIndex();
        ((LinearLayout.LayoutParams) tip1.getLayoutParams()).weight = S.length - getIndex();
        tip0.setText(getIndex() + "/" + S.length);
    }

    public String getSubTitle() {
        // The returned text, trailing spaces included, is shown as the subtitle and passed on as
        // the "flag" extra by Select8Act.
        return "4年心衰风险评估  ";
    }

    public void next(View v) {
        if (checked()) {
            startActivity(new Intent(this, S[getIndex()]));
            finish();
        }
    }

    public void up(View v) {
        startActivity(new Intent(this, S[getIndex() - 2]));
        finish();
    }

    private TextView findById(int i) {
        View v = findViewById(i);
        if (v != null) {
            return (TextView) v;
        }
        return null;
    }
}

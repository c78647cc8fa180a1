package com.user.activity.service.riskb;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.FxpgBean;
import com.evmelor.user.R;
import com.ralvoro.BaseAct;

/**
 * Base for each step of the ten-year heart failure with atrial fibrillation questionnaire.
 * getIndex() is the step's 1-based position in S.
 */
public abstract class SelectBaseAct extends BaseAct {
    protected TextView tip, tip0;
    View tip1;

    public abstract boolean checked();

    public abstract int getIndex();

    public abstract String getTip();

    /** One static bean is shared by every step; the menus replace it before a run starts. */
    public static FxpgBean fxpg0 = new FxpgBean();
    public static Class<?>[] S = {Select1Act.class, Select2Act.class, Select3Act.class,
            Select4Act.class, Select5Act.class, Select6Act.class};

    @Override
    protected void init() {
        findById(R.id.subTitle).setText(getSubTitle());
        setTitle("风险评估");
        tip = findById(R.id.tip);
        tip.setText(getIndex() + "." + getTip());

        tip0 = findById(R.id.tip0);
        tip1 = findViewById(R.id.tip1);
        ((LinearLayout.LayoutParams) tip0.getLayoutParams()).weight = getIndex();
        ((LinearLayout.LayoutParams) tip1.getLayoutParams()).weight = S.length - getIndex();
        tip0.setText(getIndex() + "/" + S.length);
    }

    public String getSubTitle() {
        return "10年房颤心衰风险评估";
    }

    public void next(View v) {
        if (checked()) {
            // The last step overrides this, since S[6] is past the end.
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

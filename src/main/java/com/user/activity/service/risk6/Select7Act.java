/*
 * Step 7, HDL cholesterol, uses the same delegation to the constant Q as the other steps, with
 * fxpg0 as the bean.
 */
package com.user.activity.service.risk6;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.user.activity.service.FxpgQuestion;

/**
 * Step 7: the HDL cholesterol.
 */
@ContentView(R.layout.act_select2)
public class Select7Act extends SelectBaseAct {
    static final FxpgQuestion Q = FxpgQuestion.HDL_CHOLESTEROL;

    @Override
    protected void init() {
        super.init();
        Q.show(this, fxpg0);
    }

    @Override
    public int getIndex() {
        return 7;
    }

    @Override
    public String getTip() {
        return Q.tip;
    }

    @Override
    public boolean checked() {
        // Its result is Q.take's return value, so Q alone decides whether this step passes.
        return Q.take(this, fxpg0);
    }
}

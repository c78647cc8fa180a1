/*
 * Binds this screen to FxpgQuestion.FASTING_GLUCOSE: init shows it in fxpg0 after the base init,
 * getTip passes its tip on, and checked returns take's result.
 */
package com.user.activity.service.risk3;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.user.activity.service.FxpgQuestion;

/**
 * Step 6: the fasting glucose.
 */
@ContentView(R.layout.act_select2)
public class Select6Act extends SelectBaseAct {
    /**
     * Every method below reads this one constant, so changing it switches display, tip and check
     * together.
     */
    static final FxpgQuestion Q = FxpgQuestion.FASTING_GLUCOSE;

    @Override
    protected void init() {
        super.init();
        Q.show(this, fxpg0);
    }

    @Override
    public int getIndex() {
        return 6;
    }

    @Override
    public String getTip() {
        return Q.tip;
    }

    @Override
    public boolean checked() {
        return Q.take(this, fxpg0);
    }
}

/*
 * Binds this screen to FxpgQuestion.FAMILY_CHD: init shows it in fxpg0 after the base init, getTip
 * passes its tip on, and checked returns take's result.
 */
package com.user.activity.service.risk5;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.user.activity.service.FxpgQuestion;

/**
 * Step 9: early coronary heart disease in the family.
 */
@ContentView(R.layout.act_select6)
public class Select9Act extends SelectBaseAct {
    /**
     * Every method below reads this one constant, so changing it switches display, tip and check
     * together.
     */
    static final FxpgQuestion Q = FxpgQuestion.FAMILY_CHD;

    @Override
    protected void init() {
        super.init();
        Q.show(this, fxpg0);
    }

    @Override
    public int getIndex() {
        return 9;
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

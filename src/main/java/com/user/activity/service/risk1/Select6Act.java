/*
 * Binds this screen to FxpgQuestion.DIABETES: init shows it in fxpg0 after the base init, getTip
 * passes its tip on, and checked returns take's result.
 */
package com.user.activity.service.risk1;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.user.activity.service.FxpgQuestion;

/**
 * Step 6: diabetes.
 */
@ContentView(R.layout.act_select6)
public class Select6Act extends SelectBaseAct {
    static final FxpgQuestion Q = FxpgQuestion.DIABETES;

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
        // Adds no check of its own, so take's boolean is returned unchanged.
        return Q.take(this, fxpg0);
    }
}

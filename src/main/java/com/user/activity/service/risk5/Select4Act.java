/*
 * Binds this screen to FxpgQuestion.SBP: init shows it in fxpg0 after the base init, getTip passes
 * its tip on, and checked returns take's result.
 */
package com.user.activity.service.risk5;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.user.activity.service.FxpgQuestion;

/**
 * Step 4: the systolic pressure.
 */
@ContentView(R.layout.act_select2)
public class Select4Act extends SelectBaseAct {
    static final FxpgQuestion Q = FxpgQuestion.SBP;

    @Override
    protected void init() {
        super.init();
        Q.show(this, fxpg0);
    }

    @Override
    public int getIndex() {
        return 4;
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

/*
 * Step 2, sex, through the constant SEX and the shared bean fxpg0.
 */
package com.user.activity.service.riska;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.user.activity.service.FxpgQuestion;

/**
 * Step 2: the sex.
 */
@ContentView(R.layout.act_select6)
public class Select2Act extends SelectBaseAct {
    static final FxpgQuestion Q = FxpgQuestion.SEX;

    @Override
    protected void init() {
        super.init();
        Q.show(this, fxpg0);
    }

    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    public String getTip() {
        return Q.tip;
    }

    @Override
    public boolean checked() {
        // True only when Q.take returns true; no extra check is made here.
        return Q.take(this, fxpg0);
    }
}

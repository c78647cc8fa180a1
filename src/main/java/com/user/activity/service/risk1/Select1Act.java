/*
 * Binds this first screen to FxpgQuestion.AGE: init shows it in fxpg0 after the base init, getTip
 * passes its tip on, and checked returns take's result.
 */
package com.user.activity.service.risk1;

import android.view.View;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.user.activity.service.FxpgQuestion;

/**
 * Step 1: the age.
 */
@ContentView(R.layout.act_select2)
public class Select1Act extends SelectBaseAct {
    static final FxpgQuestion Q = FxpgQuestion.AGE;

    @Override
    protected void init() {
        super.init();
        Q.show(this, fxpg0);
    }

    @Override
    public int getIndex() {
        return 1;
    }

    @Override
    public String getTip() {
        return Q.tip;
    }

    @Override
    public boolean checked() {
        return Q.take(this, fxpg0);
    }

    /** No step comes before the first: back to the menu. */
    @Override
    public void up(View v) {
        // Calls finish() rather than super.up(v), so this first screen simply closes.
        finish();
    }
}

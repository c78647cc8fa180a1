/*
 * Step 3 of the risk wizard, shown on act_select2. It accepts a height from 100 to 230 cm, and
 * checked() stores the typed text in fxpg0.height or shows why it was refused.
 */
package com.user.activity.service.risk;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.user.activity.service.FxpgQuestion;

/**
 * Step 3: the height.
 */
@ContentView(R.layout.act_select2)
public class Select3Act extends SelectBaseAct {
    static final FxpgQuestion Q = FxpgQuestion.HEIGHT;

    @Override
    protected void init() {
        super.init();
        Q.show(this, fxpg0);
    }

    @Override
    public int getIndex() {
        return 3;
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

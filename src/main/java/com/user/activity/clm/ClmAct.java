package com.user.activity.clm;

import android.app.ActionBar;
import android.content.Context;

import com.evmelor.portal.ui.frag.MeasureFragment;
import com.ralvoro.BaseAct;

/**
 * The measure hub the tabs' centre button opens: MeasureFragment's cards, under their own title.
 */
public class ClmAct extends BaseAct {

    @Override
    protected void init() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, MeasureFragment.newInstance()).commit();
    }

    /** Whether a location provider (GPS or network) is on, by MeasureFragment's own check. */
    public static boolean isGpsEnable(Context context) {
        return new MeasureFragment().isGpsEnable(context);
    }
}

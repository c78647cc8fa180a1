package com.user.activity.clm;

import android.app.ActionBar;
import android.content.Context;
import android.location.LocationManager;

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

    /** Whether a location provider (GPS or network) is on; Bluetooth scans need one. */
    public static boolean isGpsEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}

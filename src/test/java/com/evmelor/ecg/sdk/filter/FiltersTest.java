package com.evmelor.ecg.sdk.filter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.evmelor.lib.filter.MidInit;
import stubs.devices.EcgRecorder;

/** The rule the saved recording rests on: SaveEcgTask's baseline removal (MidInit over CMidFilter and CAvgFilter). */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /** SaveEcgTask's baseline removal: the 300 offset goes, the R waves (120) stay. */
    @Test
    public void theSavedSamplesLoseTheirOffsetButNotTheirBeats() {
        MidInit mid = new MidInit();
        int[] out = new int[2500];
        for (int n = 0; n < 5000; n++) {
            int v = mid.init(EcgRecorder.sample(60, n));
            if (n >= 2500) out[n - 2500] = v;
        }
        Arrays.sort(out);
        assertTrue("median " + out[1250], Math.abs(out[1250]) <= 10);
        assertTrue("top " + out[2499], Math.abs(out[2499] - 120) <= 15);
    }
}

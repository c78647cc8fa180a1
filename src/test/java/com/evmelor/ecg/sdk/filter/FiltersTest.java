package com.evmelor.ecg.sdk.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.evmelor.lib.filter.MidInit;
import stubs.devices.EcgRecorder;

/** The rules the screen's heart rate and the saved recording rest on (the native library runs in Robolectric's sandbox, as the app loads it). */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /** SmoothTask's chain of filters into HeartDoit, for 7 seconds of samples. */
    static int heart(int bpm) {
        FStandardDoit standard = new FStandardDoit();
        MedLvbo med = new MedLvbo(100, 25);
        SmoothLvbo smooth = new SmoothLvbo();
        HeartDoit hd = new HeartDoit();
        for (int n = 0; n < 7 * 250; n++) {
            hd.init(smooth.init(med.init(standard.init(bpm < 0 ? 300 : EcgRecorder.sample(bpm, n)))));
        }
        return hd.getHeart();
    }

    @Test
    public void theHeartRateFollowsTheBeatsAndIsNoneOnAFlatLine() {
        assertTrue("45: " + heart(45), Math.abs(heart(45) - 45) <= 2);
        assertTrue("150: " + heart(150), Math.abs(heart(150) - 150) <= 2);
        assertEquals(0, heart(-1));
    }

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

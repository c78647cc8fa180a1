package com.evmelor.ecg.sdk.filter

import com.evmelor.sdk.JniHelper

/** Smooths samples with the native filter: a 5-sample moving average, whose first zero lies on 50 Hz mains at 250 samples/s. */
class SmoothLvbo {
    init {
        // The native filter keeps one state; a new smoother starts it afresh.
        JniHelper.SmoothLvbo_Free()
    }

    fun init(x: Float): Float = JniHelper.lvbo(x, 5)
}

package com.evmelor.ecg.sdk.filter

import cn.evmelor.lib.filter.CMidFilter

/**
 * Baseline removal by two medians: a median over short samples takes out the QRS, a median of that
 * over long samples the P and T waves; what is left is the baseline, taken from the sample delayed
 * by the medians' lag.
 */
class MedLvbo(long: Int, short: Int) {
    private val first = CMidFilter(short)
    private val second = CMidFilter(long)
    private val delay = FloatArray(short / 2 + long / 2 + 1)
    private var index = 0

    fun init(x: Float): Float {
        val base = second.init(first.init(Math.round(x)))
        delay[index] = x
        index = (index + 1) % delay.size
        return delay[index] - base
    }
}

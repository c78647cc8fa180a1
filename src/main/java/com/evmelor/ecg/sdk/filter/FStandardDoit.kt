package com.evmelor.ecg.sdk.filter

/** Brings samples to a zero baseline: a DC-blocking high-pass, y = x - x' + 0.995 y'. */
class FStandardDoit {
    private var last = Float.NaN
    private var out = 0f

    /** Starts again, as for a new run. */
    fun init() {
        last = Float.NaN
        out = 0f
    }

    fun init(v: Short): Float = init(v.toFloat())

    fun init(v: Float): Float {
        if (last.isNaN()) last = v
        out = v - last + 0.995f * out
        last = v
        return out
    }
}

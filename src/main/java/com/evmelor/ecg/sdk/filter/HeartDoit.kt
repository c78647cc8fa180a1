package com.evmelor.ecg.sdk.filter

import com.evmelor.sdk.JniHelper

/** Heart rate of the filtered samples: each second, the native analysis of the last 5 seconds (250 samples/s). */
class HeartDoit {
    @Volatile
    var heart = 0
    private val data = IntArray(SECONDS * 250)
    private var count = 0L

    fun init(v: Float) {
        data[(count % data.size).toInt()] = Math.round(v)
        count++
        if (count >= data.size && count % 250 == 0L) {
            val start = (count % data.size).toInt()
            heart = JniHelper.cal_Hr(data.copyOfRange(start, data.size) + data.copyOfRange(0, start), 1, SECONDS, false)
        }
    }

    companion object {
        const val SECONDS = 5
    }
}

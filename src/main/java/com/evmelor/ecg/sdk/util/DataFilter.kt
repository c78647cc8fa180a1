package com.evmelor.ecg.sdk.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/**
 * Evens out the samples for the screen: packets of half a second go into a ring of size samples
 * and leave on its own thread in steps of 40 ms, 10 samples a step (250 samples/s), more when a
 * backlog has built up. When the ring is full the oldest samples are dropped.
 */
class DataFilter private constructor(private val size: Int) : Handler.Callback {
    private val buffer = FloatArray(size)
    private var read = 0
    private var count = 0
    private var filter: DataFilter_Filter? = null
    private val handler = Handler(HandlerThread("DataFilter").apply { start() }.looper, this)

    @Synchronized
    fun write(temp: FloatArray) {
        for (v in temp) {
            buffer[(read + count) % size] = v
            if (count < size) count++ else read = (read + 1) % size
        }
        if (!handler.hasMessages(0)) handler.sendEmptyMessage(0)
    }

    fun setFilter(filter: DataFilter_Filter?) {
        this.filter = filter
    }

    @Synchronized
    private fun take(): FloatArray {
        val out = FloatArray(minOf(count, maxOf(10, count / 25))) { buffer[(read + it) % size] }
        read = (read + out.size) % size
        count -= out.size
        return out
    }

    override fun handleMessage(msg: Message): Boolean {
        val out = take()
        if (out.isNotEmpty()) {
            filter?.doit(out)
            handler.sendEmptyMessageDelayed(0, 40)
        }
        return true
    }

    companion object {
        private var instance: DataFilter? = null

        @JvmStatic
        @Synchronized
        fun getInstance(size: Int): DataFilter {
            if (instance == null) instance = DataFilter(size)
            return instance!!
        }
    }
}

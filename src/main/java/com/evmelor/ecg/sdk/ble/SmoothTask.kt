/*
 * Filters incoming ECG sample buffers off the main thread and hands the result to a callback. init
 * posts each array to the HandlerThread's looper, and handleMessage runs every sample through the
 * four stages in a fixed order, overwriting the same array in place, so the caller's buffer is
 * changed. Filter state carries over from one buffer to the next, so the order of buffers matters.
 * close stops delivery and quits the looper, and init must not be called afterwards because
 * mHandler is then null.
 */
package com.evmelor.ecg.sdk.ble

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evmelor.ecg.sdk.filter.FStandardDoit
import com.evmelor.ecg.sdk.filter.HeartDoit
import com.evmelor.ecg.sdk.filter.MedLvbo
import com.evmelor.ecg.sdk.filter.SmoothLvbo

// Runs the FStandardDoit/MedLvbo/SmoothLvbo/HeartDoit filter chain on its own handler thread.
class SmoothTask(private var smoothBack: SmoothBack?) : Handler.Callback {
    var smooth: SmoothLvbo = SmoothLvbo()
    var fStandardDoit: FStandardDoit = FStandardDoit()
    var medLvbo: MedLvbo = MedLvbo(100, 25)
    var hd: HeartDoit = HeartDoit()
    var handlerThread: HandlerThread? = null
    var mHandler: Handler? = null

    init {
        handlerThread = HandlerThread("TAG")
        handlerThread!!.start()
        mHandler = Handler(handlerThread!!.looper, this)
    }

    // Until more than two buffers have passed, filtered data is not handed to smoothBack.
    var count = 0
    var isFirst = true

    fun init(temp: FloatArray?) {
        // The array itself is queued, not a copy, and a null temp fails the FloatArray cast in
        // handleMessage.
        mHandler!!.obtainMessage(0, temp).sendToTarget()
    }

    fun initMV() {
        fStandardDoit.init()
    }

    /**
     * hd is updated on the background thread, so this reads whatever rate the last processed
     * sample left.
     */
    val hr: Int
        get() = hd.heart

    override fun handleMessage(msg: Message): Boolean {
        val samples = msg.obj as FloatArray
        for (i in samples.indices) {
            val t = fStandardDoit.init(samples[i])
            val t1 = medLvbo.init(t)
            val t2 = smooth.init(t1)
            hd.init(t2)
            samples[i] = t2
        }
        // Trace: buffers 1 to 3 each raise count, the third sets isFirst false, so the fourth
        // buffer is the first delivered.
        if (!isFirst) {
            val back = smoothBack
            if (back != null) {
                back.doit(samples)
                return true
            }
        }
        count++
        if (count > 2) isFirst = false
        return true
    }

    fun close() {
        smoothBack = null
        if (mHandler != null) {
            // Drops buffers still queued so none are filtered after close.
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
        }
        if (handlerThread != null) {
            handlerThread!!.getLooper().quit()
            handlerThread = null
        }
    }


    interface SmoothBack {
        fun doit(temp: FloatArray)
    }

}

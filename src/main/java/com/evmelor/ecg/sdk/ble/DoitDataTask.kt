package com.evmelor.ecg.sdk.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Takes the data packets of a run: each is written to the run's temp file (SaveMsgTask) and
 * decoded for the screen, its status values to setNoEcg with the heart rate found so far and its
 * samples through SmoothTask's filters to doit. A packet sent again on request is saved but not
 * drawn twice.
 */
class DoitDataTask(private val callback: DoitDataCallback, private val mode: Int) : SmoothTask.SmoothBack {
    private val smoothTask = SmoothTask(this)
    private val saveMsgTask = SaveMsgTask()
    private var last = -1

    fun doit(mb: MessageBean) {
        // Mode 0 keeps every packet, since the saved run is sorted by seq; other modes keep the newest.
        if (mode == 0) saveMsgTask.putSmall(mb) else {
            saveMsgTask.check()
            saveMsgTask.put(mb)
        }
        saveMsgTask.fos?.flush()
        if (mb.seq <= last) return
        last = mb.seq
        val b = ByteBuffer.wrap(mb.param!!).order(ByteOrder.LITTLE_ENDIAN)
        val bat = b.get().toInt()
        val leadoff = b.get().toInt()
        b.position(5)
        val temp = b.short.toInt()
        b.position(11)
        callback.setNoEcg(bat, leadoff, smoothTask.hr, temp)
        callback.seq(mb.seq)
        smoothTask.init(FloatArray(b.remaining() / 2) { b.short.toFloat() })
    }

    override fun doit(temp: FloatArray) {
        callback.doit(temp)
    }

    interface DoitDataCallback {
        fun doit(temp: FloatArray?)

        fun setNoEcg(bat: Int, leadoff: Int, hr: Int, temp: Int)

        fun seq(seq: Int)
    }
}

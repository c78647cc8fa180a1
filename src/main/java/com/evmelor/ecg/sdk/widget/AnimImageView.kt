/*
 * Loops the inherited progress arc: startAnim draws 0 and posts a message whose what is the
 * progress value; handleMessage draws that value and, while running is true, reposts value + 50
 * after 50 ms, wrapping 1000 back to 50, so one turn takes about a second.
 */
package com.evmelor.ecg.sdk.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet

/**
 *
 * description: 图标进度
 */

class AnimImageView(context: Context?, attrs: AttributeSet?) : CountDownCircleView(context, attrs),
    Handler.Callback {
    val time = 50

    var running = false
    val mHandler = Handler(this)

    init {
        max = 1000
    }

    override fun handleMessage(msg: Message): Boolean {
        val index = if (msg.what == 1000) time else msg.what + time
        if (running) mHandler.sendEmptyMessageDelayed(index, time.toLong())
        loading(msg.what)
        return true
    }

    fun startAnim() {
        if (!running) {
            running = true
            loading(0)
            mHandler.sendEmptyMessageDelayed(0, time.toLong())
        }
    }

    fun stopAnim() {
        // The message already queued still draws once but posts no successor.
        running = false
    }

}

/*
 * Sends one command frame built by EcgSdk.getStart through a CmdBack, then resends it on the given
 * looper each time 4 seconds pass without close being called. After four writes, the next timeout
 * calls cmdFail instead. Command 0x63 is written once and gets no timer.
 */
package com.evmelor.ecg.sdk.ble

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evmelor.ecg.sdk.util.EcgSdk

class CmdTask(var cmdBack: CmdBack?, looper: Looper?, var cmd: Int, var seq: Int) : Handler.Callback {
    var mHandler: Handler = Handler(looper, this)
    var cmdCount = 0
    var isSending = false

    fun send() {
        // isSending blocks a second send while a timer is pending. handleMessage clears it just
        // before resending.
        if (isSending || cmdBack == null) return
        cmdCount++
        isSending = true
        val toBytes = EcgSdk.getInstance().getStart(cmd, seq)
        cmdBack!!.write(toBytes)
        if (cmd == 0x63) return
        // retry if no answer arrives within 4 seconds
        mHandler.sendEmptyMessageDelayed(0, 4000)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (cmdBack == null) return true
        // cmdCount rises only in send. The first write sets it to 1 and three resends bring it to
        // 4, so the fifth timeout reports failure and no further write happens.
        if (cmdCount > 3) cmdBack!!.cmdFail(this)
        else {
            isSending = false
            send()
        }
        return true
    }

    fun close() {
        cmdBack = null
        mHandler.removeCallbacksAndMessages(null)
    }

    interface CmdBack {
        fun write(buffer: ByteArray?)
        fun cmdFail(cmdTask: CmdTask?)
    }
}

/*
 * Counts a connection attempt in one-second ticks on the given looper. connect calls the
 * callback's connect at once and schedules message 1 one second later. Each message id is passed
 * to time and reposted one higher, until the callback gets conTimeOut. close removes all pending
 * messages and drops the callback.
 */
package com.evmelor.ecg.sdk.ble

import android.os.Handler
import android.os.Looper
import android.os.Message

class ConTask(var mConBack: ConBack?, looper: Looper?) : Handler.Callback {
    var mHandler: Handler = Handler(looper, this)

    fun set(conBack: ConBack?){
        mConBack = conBack
    }

    fun connect(){
        mHandler.removeMessages(1)
        mHandler.sendEmptyMessageDelayed(1, 1000)
        mConBack?.connect()
    }

    fun disconnect(){
        mConBack?.connect()
    }

    // the message id counts the elapsed seconds
    override fun handleMessage(msg: Message): Boolean {
        // Ids 1 through 30 reach time, so message 31 arrives about 31 seconds after connect and
        // ends the count.
        if(msg.what <= 30){
            mConBack?.time(msg.what)
            mHandler.sendEmptyMessageDelayed(++msg.what, 1000)
        }else{
            mConBack?.conTimeOut()
        }
        return true
    }

    fun close(){
        mHandler.removeCallbacksAndMessages(null)
        mConBack = null
    }

    interface ConBack{
        fun connect()
        fun conTimeOut()
        fun time(time: Int)
    }
}

/*
 * Drives a connection attempt and its UI. start runs a ConTask whose one-second ticks reach
 * connect, time and conTimeOut; these update the IView and call DataTask.connect. It also
 * registers with DataTask as an Observer. Messages from DataTask report a live link (what 0), a
 * reconnect request (what 2) or the device version (what 4). While the version is unknown, what-0
 * messages periodically write Utils.versionClm to ask for it. close stops the ConTask and
 * unregisters from DataTask.
 */
package com.evmelor.ecg.sdk.ble

import android.app.Activity
import android.os.Message
import android.text.TextUtils
import com.evmelor.ecg.sdk.ecg.IView
import com.evmelor.ecg.sdk.util.EcgSdk
import com.inuker.bluetooth.library.utils.proxy.ProxyUtils
import java.util.Observable
import java.util.Observer

class ConManager : Observer, ConTask.ConBack, WriteP.WriteV {
    var step: Int = 1
    var iView: IView? = null
    var mode: Int = 0
    var activity: Activity? = null
    var conTask: ConTask? = null
    var count: Int = 0

    /** 版本号 */
    var equVersion: String? = null

    var isClosed: Boolean = false

    fun init(iView: IView?, mode: Int){
        this.mode = mode
        if(iView !=null){
            // iView stays null if init gets no view, and later callbacks dereference it with !!,
            // so a view must be supplied before start.
            this.iView =  ProxyUtils.getUIProxy(iView,IView::class.java)
        }
    }

    fun checkBle(activity: Activity?): Boolean {
        if(!Utils.setLocationService(activity)) return false
        if(!Utils.setBle(activity)) return false
        return true
    }

    var iscloseTime =  false

    fun start(activity: Activity?) {
        this.activity = activity
        closeTimeout()
        iscloseTime  = false
        // The ConTask ticks on DataTask's handler looper. The closeTimeout call above first drops
        // any earlier ConTask and its pending ticks.
        conTask = ConTask(this, DataTask.create()!!.handler!!.looper)
        conTask!!.connect()
        DataTask.create()!!.addClazz(this)
    }

    override fun connect() {
        if(checkBle(activity)){
            if(!TextUtils.isEmpty(EcgSdk.getInstance().mac)) DataTask.create()!!.connect()
            iView!!.connectUi()
        }else{
            iView!!.bleCheckFail()
            closeTimeout()
        }
    }

    override fun time(time: Int) {
        if(iscloseTime) return
        iView!!.timeOut(time)

        // After the attempt made from connect, the connection is retried at ticks 10 and 20.
        // ConTask stops ticking after tick 30 and calls conTimeOut.
        if(time == 10 || time == 20)  DataTask.create()!!.connect()

    }

    override fun conTimeOut() {
        closeTimeout()
        iView!!.connectTimeOut()
    }

    fun closeTimeout(){
        conTask?.close()
        conTask = null
    }

    override fun update(o: Observable, arg: Any) {
        val msg = arg as Message
        if (msg.what == 0) {
            iView!!.connectOk()
            if(equVersion!=null) iView!!.next(equVersion)
            else{
                count += step
                // With step 1 the version is requested at counts 5, 15, 25, ... until a what-4
                // message sets equVersion.
                if (count % 10 == 5 && equVersion == null) {
                    /**
                     * 未获取到版本号，轮询获取
                     */
                    WriteP(this).write(EcgSdk.getInstance().mac, Utils.versionClm)
                }
            }
        } else if(msg.what == 2 ){
            if(iscloseTime) return
            DataTask.create()!!.connect()
        }else if (msg.what == 4) {
            equVersion = msg.obj.toString()
            iView!!.setVersion(equVersion)
        }
    }

    fun close() {
        closeTimeout()
        DataTask.create()!!.delete(this)
        isClosed = true
    }

    override fun successW() {}

    override fun failW() {}
}

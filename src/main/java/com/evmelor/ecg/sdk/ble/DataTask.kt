package com.evmelor.ecg.sdk.ble

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evmelor.ecg.sdk.util.EcgSdk
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import java.io.ByteArrayOutputStream
import java.util.Observable
import java.util.Observer
import java.util.UUID

/**
 * The link to the recorder at EcgSdk's mac on BluetoothKit's client. Notified bytes are put
 * together into frames on this task's looper and handed to the observers as a Message: what 0 a
 * frame (obj MessageBean), 1 the connection failed, 2 the link was lost, 4 the recorder's version
 * (obj String, from a frame of cmd 0x23).
 */
class DataTask private constructor() : Observable(), Handler.Callback, WriteP.WriteV {
    private val thread = HandlerThread("DataTask").apply { start() }
    var handler: Handler? = Handler(thread.looper, this)
    var mac: String? = EcgSdk.getInstance().mac
    private val bytes = ByteArrayOutputStream()
    private var listening = false

    fun addClazz(o: Observer) = addObserver(o)

    fun delete(o: Observer) = deleteObserver(o)

    fun connect() {
        val client = EcgSdk.getInstance().client ?: return
        if (!listening) {
            listening = true
            client.registerConnectStatusListener(mac, object : BleConnectStatusListener() {
                override fun onConnectStatusChanged(mac: String, status: Int) {
                    if (status == Constants.STATUS_DISCONNECTED) handler?.sendEmptyMessage(2)
                }
            })
        }
        client.connect(mac, BleConnectResponse { code, _ ->
            if (code != Constants.REQUEST_SUCCESS) handler?.sendEmptyMessage(1)
            else client.notify(mac, WriteP.ServiceUUID, WriteP.WriteUUID, object : BleNotifyResponse {
                override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                    handler?.obtainMessage(10, value)?.sendToTarget()
                }

                override fun onResponse(code: Int) {}
            })
        })
    }

    fun write(data: ByteArray) {
        WriteP(this).write(mac, data)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what != 10) {
            setChanged()
            notifyObservers(msg)
            return true
        }
        bytes.write(msg.obj as ByteArray)
        var f = bytes.toByteArray()
        while (true) {
            val head = f.indexOf(MessageBean.HEAD)
            if (head < 0 || f.size - head < 8) break
            val len = (f[head + 6].toInt() and 0xff) or (f[head + 7].toInt() and 0xff shl 8)
            if (f.size - head < len) break
            val m = MessageBean.parse(f.copyOfRange(head, f.size))
            // A broken frame gives up its head byte so the search goes on after it.
            f = f.copyOfRange(if (m == null) head + 1 else head + len, f.size)
            if (m != null) handleMessage(if (m.cmd == 0x23) Message.obtain(null, 4, String(m.param!!))
                                         else Message.obtain(null, 0, m))
        }
        bytes.reset()
        bytes.write(f)
        return true
    }

    override fun successW() {}

    override fun failW() {}

    companion object {
        private var task: DataTask? = null

        @JvmStatic
        @Synchronized
        fun create(): DataTask? {
            if (task == null) task = DataTask()
            return task
        }

        /** Ends the link and the task; the next create() makes a new one. */
        @JvmStatic
        @Synchronized
        fun close() {
            task?.apply {
                deleteObservers()
                EcgSdk.getInstance().client?.disconnect(mac)
                handler = null
                thread.quitSafely()
            }
            task = null
        }
    }
}

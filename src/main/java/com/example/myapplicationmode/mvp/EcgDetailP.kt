/*
 * Fetches one ECG report's details on a worker thread and hands the outcome to an EcgDetailV.
 * start() runs authorization() to get an OAuth token, which then calls take() for the report
 * request. Both steps report only by posting message 0 (bean stored in r) or 1 (failure) to
 * mHandler, so the view callbacks run on the handler's thread, not the worker.
 */
package com.example.myapplicationmode.mvp

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.example.myapplicationmode.bean.XEcgDetialBean
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.evmelor.ecg.sdk.net.XHttpConnect
import com.evmelor.ecg.sdk.util.EcgSdk

import org.json.JSONObject

/**
 * id is sent as the reportNo parameter; url defaults to the SDK's configured service address.
 */
class EcgDetailP(val ecgDetailV: EcgDetailV, val id: String, val url: String = EcgSdk.getInstance().getUrl()) : Handler.Callback,
    Runnable {
    /**
     * Built without an explicit Looper, the Handler binds to the constructing thread's Looper, so
     * the presenter must be created on a thread that has one.
     */
    val mHandler = Handler(this)
    var token: String? = null
    /**
     * Assigned by the worker before message 0 is posted and read only for that message, so it is
     * initialized whenever it is read.
     */
    lateinit var r: XEcgDetialBean

    fun start() {
        Thread(this).start()
    }


    /**
     * Returning true marks the message as consumed; any code other than 0 is treated as failure.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            ecgDetailV.success(r)
        } else {
            ecgDetailV.fail()
        }
        return true
    }

    override fun run() {
        authorization()
    }

    interface EcgDetailV {
        fun success(r: XEcgDetialBean)
        fun fail()
    }

    private fun take() {
        val connect = XHttpConnect()
        connect.addHeader("Authorization", token)
        connect.setUrl(url)
        connect.setFunctionId("XHJD001105003")
        connect.addParams("reportNo", id)
        // execute().get() blocks this worker thread until the response arrives. A failed request,
        // a reply that is not JSON or lacks body.data is reported as fail().
        try {
            val s = connect.execute().get()
            Log.e("TTTTTT", s)
            val parser = JsonParser()
            if (TextUtils.isEmpty(s)) {
                mHandler.sendEmptyMessage(1)
                return
            }
            s.let {
                // Expected shape is {"body":{"data":{...}}}; Gson maps data onto the bean, and a
                // null result falls through to fail().
                val element = parser.parse(it)
                val asJsonObject = element.asJsonObject
                if (asJsonObject != null) {
                    val body = asJsonObject.get("body").asJsonObject
                    if (body.has("data")) {
                        val data = body.get("data").asJsonObject
                        val sdkDetialBean = Gson().fromJson(data, XEcgDetialBean::class.java)
                        r = sdkDetialBean
                        if (sdkDetialBean != null) {
                            mHandler.sendEmptyMessage(0)
                            return
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        mHandler.sendEmptyMessage(1)
    }

    /**
     * If access_token is absent, or the request or parse throws while token is still null, message
     * 1 is posted and take() is skipped. For example, type "Bearer" and token "abc" give "Bearer
     * abc".
     */
    fun authorization() { //获取token
        token = null
        val connect = XHttpConnect()
        connect.setUrl(EcgSdk.getInstance().getOauth_url())
        try {
            val s = connect.execute().get()
            val json = JSONObject(s)
            if (json.has("access_token")) {
                val access_token = json.getString("access_token")
                val token_type = json.getString("token_type")
                // Type and token are joined with a space between them; the result becomes the
                // Authorization header.
                token = token_type + " " + access_token
            }
        } catch (e: Throwable) {
            if (token != null) {
                take()
                return
            }
            mHandler.sendEmptyMessage(1)
            return
        }
        if (token == null) {
            mHandler.sendEmptyMessage(1)
            return
        }
        take()
    }
}

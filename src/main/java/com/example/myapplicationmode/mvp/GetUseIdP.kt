/*
 * Resolves an external openid into the service's user id on a worker thread and reports to a
 * GetUseIdV. start() runs authorization() to get an OAuth token, then take() queries the user id
 * with it. The worker stores the id in r and posts message 0, or posts 1 on any failure;
 * handleMessage then runs on the handler's thread.
 */
package com.example.myapplicationmode.mvp

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.google.gson.JsonParser
import com.evmelor.ecg.sdk.net.XHttpConnect
import com.evmelor.ecg.sdk.util.EcgSdk

import org.json.JSONObject

/**
 * id is sent as the openid parameter; url defaults to the SDK's configured service address.
 */
class GetUseIdP(val getUseIdV: GetUseIdV,val id:String, val url: String = EcgSdk.getInstance().getUrl()) : Handler.Callback,
    Runnable {
    val mHandler = Handler(this)
    var token: String? = null
    lateinit var r: String

    fun start() {
        Thread(this).start()
    }


    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            // The id is saved in the SDK singleton before success() is called, so the view's
            // callback can already read it from there.
            EcgSdk.getInstance().setUserId(r)
            getUseIdV.success(r)
        } else {
            getUseIdV.fail()
        }
        return true
    }

    override fun run() {
        authorization()
    }

    interface GetUseIdV {
        fun success(r: String)
        fun fail()
    }

    private fun take() {
        val connect = XHttpConnect()
        connect.addHeader("Authorization", token)
        connect.setUrl(url)
        connect.setFunctionId("XHJD001103001")
        connect.addParams("openid", id)
        // The channel value is fixed and is sent with every lookup.
        connect.addParams("channel","lanzhou2020")
        // A failed request, a missing body, data or userId, or a value of the wrong JSON type at
        // any level, ends in fail().
        try{
            val s = connect.execute().get()
            Log.e("TTT", s)
            val parser = JsonParser()
            if (TextUtils.isEmpty(s)) {
                mHandler.sendEmptyMessage(1)
                return
            }
            val jsonElement = parser.parse(s)
            // Expected shape is {"body":{"data":{"userId":"..."}}}.
            jsonElement.asJsonObject?.let {
                val body = it["body"].asJsonObject
                if (body.has("data")) {
                    val data = body["data"].asJsonObject
                    if (data.has("userId")) {
                        val userId = data["userId"].asString
                        if (userId != null) {
                            r = userId
                            mHandler.sendEmptyMessage(0)
                            return
                        }
                    }
                }
            }
        }catch (e:Throwable){e.printStackTrace()}
        mHandler.sendEmptyMessage(1)
    }

    /**
     * A response without access_token, or a request or parse that throws while token is still
     * null, ends in fail() without calling take().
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
                // Type and token are joined with a space between them.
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

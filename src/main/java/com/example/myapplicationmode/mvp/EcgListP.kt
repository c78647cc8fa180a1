/*
 * Loads a user's ECG records page by page on a worker thread and reports to an optional EcgListV.
 * start() launches a thread that gets an OAuth token in authorization() and then requests the next
 * page in take(), appending the records to res. Results come back as handler messages: 0 success,
 * 1 failure, 2 last page. The runnable flag lets only one load run at a time and is cleared when
 * any message is handled.
 */
package com.example.myapplicationmode.mvp

import android.content.ContentValues.TAG
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.example.myapplicationmode.bean.SelectEcgInfo
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.evmelor.ecg.sdk.net.XHttpConnect
import com.evmelor.ecg.sdk.util.EcgSdk

import org.json.JSONObject

/**
 * elv is nullable and var, so the view can be detached; messages that arrive afterwards are then
 * dropped by the safe calls.
 */
class EcgListP(var elv: EcgListV?,val userNo:String, val url: String = EcgSdk.getInstance().getUrl()) : Handler.Callback,
    Runnable {
    val mHandler = Handler(this)
    var token: String? = null
    lateinit var r: SelectEcgInfo

    /**
     * Holds every record loaded so far; its size also decides which page is requested next.
     */
    var res = ArrayList<SelectEcgInfo.SelectEcg>()

    var runnable = false
    /**
     * A call made while a load is running is ignored without queuing. refresh empties res first,
     * so the next request asks for page 0.
     */
    fun start(refresh:Boolean) {
        if (!runnable) {
            runnable = true
            if(refresh){
                res.clear()
            }
            Thread(this).start()
        }
    }


    /**
     * Clearing runnable here, on the handler thread, lets a new start() proceed once a result has
     * been delivered.
     */
    override fun handleMessage(msg: Message): Boolean {
        runnable = false
        if (msg.what == 0) {
            elv?.success(res)
        }else if(msg.what == 2){
            elv?.end()
        } else {
            elv?.fail()
        }
        return true
    }

    override fun run() {
        authorization()
    }

    interface EcgListV {
        fun success(r: ArrayList<SelectEcgInfo.SelectEcg>)
        fun fail()
        fun end()
    }

    private fun take() {
        val connect = XHttpConnect()
        connect.addHeader("Authorization", token)
        connect.setFunctionId("XHJD001105002")
        connect.setUrl(url)
        connect.addParams("userId", userNo)
        // The page index is derived from the records already held: with 20 records loaded, pageNum
        // is "2"; with 25 it is still "2".
        connect.addParams("pageNum",(res.size / 10).toString())
        connect.addParams("pageSize", "10")
        // Any exception while fetching, parsing, reading body, data or mapping the bean is
        // swallowed and ends in fail().
        try {
            val s = connect.execute().get()
            val parser = JsonParser()
            if (TextUtils.isEmpty(s)) {
                mHandler.sendEmptyMessage(1)
                return
            }
            Log.e(TAG, s)
            s.let {
                val element = parser.parse(it)
                val asJsonObject = element.asJsonObject
                if (asJsonObject != null) {
                    val body = asJsonObject.get("body").asJsonObject
                    if (body.has("data")) {
                        val data = body.get("data").asJsonObject
                        val ecgInfo = Gson().fromJson(data, SelectEcgInfo::class.java)
                        r = ecgInfo
                        r?.let {
                            r.datas?.let {
                                // fewer than a full page means there is nothing more to load
                                if(it.size<10){
                                    // Message 2 is queued before message 0 on the same handler, so
                                    // end() runs before success(res) for a short page.
                                    mHandler.sendEmptyMessage(2)
                                }
                                // If datas is null, nothing is appended, but message 0 is still
                                // sent and success receives the unchanged list.
                                res.addAll(it)
                            }
                            mHandler.sendEmptyMessage(0)
                            return
                        }
                    }
                }
            }
        }catch (e:Exception){

        }
        mHandler.sendEmptyMessage(1)
    }

    /**
     * If access_token is absent, or the request or parse throws while token is still null, message
     * 1 is posted and take() is skipped; otherwise the header becomes type and token joined by a
     * space.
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

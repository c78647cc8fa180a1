/*
 * Resolves an id into a user id for EcgSdk, first from the local AAUserId store and otherwise by
 * fetching an OAuth token and then sending a lookup request. start checks the store; on a miss it
 * runs authorization and then take on a new thread. The worker posts message 0 or 1 to mHandler,
 * and handleMessage then saves the pair, sets EcgSdk's userId and calls the GetUseIdV callback.
 * The running flag keeps a second lookup from starting while one is underway.
 */
package com.evmelor.portal

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.bean.AAUserId
import com.google.gson.JsonParser
import com.evmelor.ecg.sdk.net.XHttpConnect
import com.evmelor.ecg.sdk.util.EcgSdk
import org.json.JSONObject

class GetUseIdP(val getUseIdV: GetUseIdV ,
                val url: String=EcgSdk.getInstance().url) : Handler.Callback, Runnable {

    /**
     * Handler(this) takes the looper of the thread that constructs this object, so handleMessage
     * runs on that thread; constructing it on a thread without a looper throws.
     */
    val mHandler: Handler = Handler(this)
    lateinit var id: String
    var running: Boolean = false
    var token: String? = null
    lateinit var r:String

    /**
     * Returns true only when a stored mapping was found and applied at once. False means either a
     * lookup was started, or one was already running, in which case id keeps its earlier value and
     * no new request is made.
     */
    fun start(id_: String): Boolean {
        Log.e("交换id之前",id_+"----")


        val selectId = AAUserId.getObject(AAUserId::class.java, "id_ = ?", id_)

        if (selectId != null) {
            Log.e("交换id", EcgSdk.getInstance().userId)
            EcgSdk.getInstance().userId = selectId.uid
            return true
        }
        if (!running) {
            running = true
            id = id_
            Thread(this).start()
        }
        return false
    }

    /**
     * What 0 means take has already set r; any other value reports failure.
     */
    override fun handleMessage(msg: Message): Boolean {
        if(msg.what==0){
            val aaUserId = AAUserId()
            aaUserId.id_ = id
            aaUserId.uid = r
            aaUserId.saveOrUpdate()
            EcgSdk.getInstance().userId = r
            getUseIdV.success(r)
        }else{
            getUseIdV.fail()
        }
        return true
    }



    override fun run() {
      authorization()
        running = false
    }

    /**
     * If access_token is present but token_type is missing, getString throws after token already
     * holds the bare access token, so the catch still calls take with that unprefixed value.
     */
    fun authorization() {
        token = null
        val connect = XHttpConnect()
        connect.url = EcgSdk.getInstance().oauth_url
        try {
            val s=connect.execute().get()
            val jo=JSONObject(s)
            if(jo.has("access_token")){
                token=jo.getString("access_token")
                // Token type, a space and the access token make the Authorization header.
                token=jo.getString("token_type")+" "+token
            }
        } catch (e: Throwable) {
            if(token!=null){
              take()
                return
            }
            mHandler.sendEmptyMessage(1)
            return

        }
        if(token==null){
            mHandler.sendEmptyMessage(1)
            return
        }
        take()
    }

   fun take(){
       val connect = XHttpConnect()
       connect.addHeader("Authorization", token)
       connect.url = url
       connect.functionId = "XHJD001103001"
       // The openid parameter carries the id given to start.
       connect.addParams("openid", id)
       connect.addParams("channel", "lanzhou2020")
       try {
           val s= connect.execute().get()
           Log.e("TTT",s)
           val jp = JsonParser()
           if (TextUtils.isEmpty(s)) {
               mHandler.sendEmptyMessage(1)
               running = false
               return
           }
           val je=jp.parse(s)
           val jo = je.getAsJsonObject()
           if (jo != null) {
               val body = jo.get("body").getAsJsonObject()
               // Success only when body.data.userId is present; a failed request, any missing key
               // or a parse error falls through to failure.
               if (body.has("data")) {
                   val data = body.get("data").getAsJsonObject()

                   if (data.has("userId")) {
                       r=data.get("userId").getAsString()

                       if (r != null) {
                           mHandler.sendEmptyMessage(0)
                           running = false
                           return
                       }
                   }
               }
           }
       } catch (e: Throwable) {

       }
       mHandler.sendEmptyMessage(1)
       running = false
   }

    interface GetUseIdV{
        fun fail()
        fun success(r:String)
    }

}

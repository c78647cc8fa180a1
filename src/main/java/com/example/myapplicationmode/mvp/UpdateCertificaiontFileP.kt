/*
 * Uploads two identity images in sequence on a background thread and reports the two server paths
 * to the view. run() sends the front image, from getFace() with getMap(true) as form fields, and
 * stores the returned path in face. It then calls uploadBack(), which sends getBack() with
 * getMap(false) and stores that path in back. An empty reply, a parse failure or a missing field
 * ends in message 1 on mHandler, which calls failCertification().
 */
package com.example.myapplicationmode.mvp

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evmelor.ecg.sdk.net.XHttpConnect
import java.io.File
import java.io.IOException

/**
 * 上传认证文件
 * */
class UpdateCertificaiontFileP(val certificationV: UpdateCertificaiontFileV,val url:String="https://api-test.example/mini/api/") : Handler.Callback ,Runnable{

    /**
     * Each call starts a new thread that runs the whole front-then-back sequence.
     */
    fun start(){
        Thread(this).start()
    }

    /**
     * Both paths are lateinit, so reading one before its upload has stored it throws; face is
     * always set before back.
     */
    lateinit var back:String
    lateinit var face:String
    /**
     * The Handler binds to the Looper of the thread that constructs this object, so
     * failCertification() runs on that thread.
     */
    val mHandler:Handler=Handler(this)
    /**
     * Any what other than 0 counts as failure; returning true marks the message as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what==0){
            certificationV.successCertification(face,back)

        }else{
            certificationV.failCertification()
        }
         return true
    }

    override fun run() {
        val connect= XHttpConnect()
        connect.setUrl(url)

        // true selects the parameters for the front side; uploadBack() passes false for the back
        // side.
        val map=certificationV.getMap(true)

        for (str in map){
            connect.addParams(str.key,str.value)
        }
        connect.addFile("file", File(certificationV.getFace()))
        try {
            val  r=connect.execute().get()
            Log.e("身份证1",r.toString())
            val parser = JsonParser()
            // A null or empty reply is treated as failure without parsing.
            if (TextUtils.isEmpty(r)){
                mHandler.sendEmptyMessage(1)
                return
            }
            // Expects {"body":{"data":{"path":...}}}; if the request fails, the reply is not JSON
            // or any level is missing, a failure message is sent.
            val element = parser.parse(r)
            val jsonObject: JsonObject? = element.asJsonObject
            if(jsonObject!=null){
                val body = jsonObject.get("body").asJsonObject
                if(body.has("data")){
                    val data = body.get("data").asJsonObject
                    if(data.has("path")){
                        val r1 = data.get("path").asString
                        face=r1
                        if (r1!=null){
                            // front side uploaded, continue with the back side
                            uploadBack()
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


    @Throws(IOException::class)
    fun uploadBack(){
        val connect= XHttpConnect()
        connect.setUrl(url)

        val map=certificationV.getMap(false)

        for (str in map){
            connect.addParams(str.key,str.value.toString())
        }
        connect.addFile("file", File(certificationV.getBack()))
        try {
            val  r=connect.execute().get()
            Log.e("身份证2",r.toString())
            val parser = JsonParser()
            if (TextUtils.isEmpty(r)){
                mHandler.sendEmptyMessage(1)
                return
            }
            val element = parser.parse(r)
            val jsonObject: JsonObject? = element.asJsonObject
            if(jsonObject!=null){
                val body = jsonObject.get("body").asJsonObject
                if(body.has("data")){
                    val data = body.get("data").asJsonObject
                    if(data.has("path")){
                        val r1 = data.get("path").asString
                        back=r1
                        if (r1!=null){
                            // This call is made directly on the background thread, not through
                            // mHandler.
                            certificationV.successCertification(face, back)
                            return
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached when the reply lacks body.data.path or an exception was caught.
        mHandler.sendEmptyMessage(1)
    }

    /**
     * getFace() and getBack() return local file paths for File(). getMap supplies the form fields,
     * true for the front request and false for the back.
     */
    interface UpdateCertificaiontFileV{
        fun getBack():String
        fun getFace():String

        fun getMap(b: Boolean): Map<String, String>

        fun failCertification()
        fun successCertification(face: String, back: String)
    }

}

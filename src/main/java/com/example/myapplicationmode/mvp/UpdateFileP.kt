/*
 * Uploads one file as a multipart request on a background thread, adding each map entry as a form
 * field, and reports the path from body.data.path in the reply. run() calls success() or fail()
 * directly on that thread. handleMessage sends message 0 to success(r) and any other value to
 * fail(), on the Looper thread of mHandler.
 */
package com.example.myapplicationmode.mvp

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evmelor.ecg.sdk.net.XHttpConnect
import java.io.File

/**
 * Uploads the file at filePath, with map as form fields, and reports the path the server returns.
 */
class UpdateFileP(
    val updateFileV: UpdateFileV,
    val filePath: String,
    val map: Map<String, Any>,
    val url:String="https://api-test.example/mini/api/"
) : Handler.Callback ,Runnable{

    /**
     * Each call starts a new thread that runs one upload.
     */
    fun start(){
        Thread(this).start()
    }
    /**
     * It is bound to the Looper of the constructing thread, so that thread must have one.
     */
    val mHandler:Handler=Handler(this)
    /**
     * r is set only after a path is parsed, so reading it earlier throws.
     */
    lateinit var r:String
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what==0){
            updateFileV.success(r)
        }else{
            updateFileV.fail()
        }
        return true
    }

    override fun run() {
        val connect=XHttpConnect()
        connect.setUrl(url)

        for (m in map){
            // Values are sent as their toString(), so an Int 5 becomes the field "5".
            connect.addParams(m.key,m.value.toString())
        }
        connect.addFile("file", File(filePath))
        try {
            val result: String =connect.execute().get()
            Log.e("上传返回",result+">>>>")
            val parseJSON = JsonParser()
            // An empty or null reply calls fail() without parsing.
            if (TextUtils.isEmpty(result)){
                updateFileV.fail()
                return
            }
            val element:JsonElement = parseJSON.parse(result)
            val jsonObject:JsonObject? = element.asJsonObject
            if(jsonObject!=null){
                // Same body.data.path shape as the certification upload; a failed request, a reply
                // that is not JSON or anything missing ends in fail().
                val body= jsonObject.get("body").asJsonObject
                if(body.has("data")){
                    val data= body.get("data").asJsonObject
                    if(data.has("path")){
                        val r1=data.get("path").asString
                        r=r1
                        if (r1!=null){
                            updateFileV.success(r)
                            return
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached when any part of body.data.path is missing or an exception was caught.
        updateFileV.fail()
    }

    public interface UpdateFileV{
        fun success(r: String)
        fun fail()
    }
}

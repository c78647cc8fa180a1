/*
 * Uploads a recorded ECG file and registers it as a report in three blocking steps on a worker
 * thread. run() uploads the file and reads back a stored path and id, authorization() fetches an
 * access token, and updateData() sends the record with both to get a reportNo. Each step calls the
 * next only when its own result is present; otherwise it posts a code to handler. The steps pass
 * results through the path, id, token and rid fields, and handleMessage turns the code and rid
 * into a success or fail call on updateEcgCallBack, on the handler's thread.
 */
package com.evmelor.portal.ui.activity.ecg

import android.content.ContentValues
import android.os.Handler
import android.os.Message
import android.util.Log
import com.bean.EcgBeanT
import com.evmelor.ecg.sdk.bean.EcgBean
import com.evmelor.ecg.sdk.net.UpdateEcgCallBack
import com.evmelor.ecg.sdk.net.XHttpConnect
import com.evmelor.ecg.sdk.util.EcgSdk
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import org.json.JSONObject

class UpdateEcg(var updateEcgCallBack: UpdateEcgCallBack) : Handler.Callback, Runnable {
    /**
     * Handler(this) binds to the Looper of the thread that constructs this object, so construction
     * needs a Looper thread, and handleMessage and every callback run there.
     */
    var handler: Handler = Handler(this)
    var ecgBean: EcgBean = EcgBean()
    private var path: String? = null
    private var id: String? = null
    private var token: String? = null
    private var rid: String? = null
    private var file: File? = null

    /**
     * Replaces the held record and runs the whole chain on a new thread, returning at once.
     */
    fun start(ecgBean: EcgBean) {
        this.ecgBean = ecgBean
        Thread(this).start()
    }

    fun startT(ecgBean: EcgBeanT) {
        // A record with no userNo is deleted, and nothing is uploaded or reported for it.
        if (ecgBean.userNo == null) {
            ecgBean.delete()
        } else {
            // Sets the SDK's global user id before the thread starts. Only the shown fields are
            // copied into the held ecgBean, so its other fields keep their earlier values.
            EcgSdk.getInstance().userId = ecgBean.userNo!!
            this.ecgBean.takeTime = ecgBean.takeTime
            this.ecgBean.rates=ecgBean.rates
            this.ecgBean.filePath=ecgBean.filePath
            this.ecgBean.length=ecgBean.length
            this.ecgBean.takeTime = ecgBean.takeTime
            Thread(this).start()
        }
    }

    /**
     * A non-null rid always reports success, whatever the message code. Otherwise, code 0 means
     * the upload did not give both a path and an id, and it is reported as 0 or 1 depending on
     * whether the file exists. Code 3 means no token was obtained, and code 2 means no reportNo
     * came back.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (rid != null) {
            updateEcgCallBack.success(rid!!)
            return true
        }
        // Only reached when rid is null.
        if (msg.what == 0) {
            if (!file!!.exists()) {
                updateEcgCallBack.fail("心电文件生成失败（文件不存在）", 0)
            } else {
                updateEcgCallBack.fail("心电文件上传失败", 1)
            }
        } else if (msg.what == 3) {
            updateEcgCallBack.fail("鉴权失败", 3)
        } else if (msg.what == 2) {
            updateEcgCallBack.fail("", 2)
        } else {
            if (rid == null) {
                updateEcgCallBack.fail("", 2)
            } else {
                updateEcgCallBack.success(rid!!)
            }
        }
        return false
    }

    override fun run() {
        // Clearing rid first keeps an earlier run's report number from being reported for this
        // one.
        rid = null
        val connect = XHttpConnect()
        connect.functionId = "XHJD001104001"
        connect.url = "https://api.ecg-service.example/mini/file/upload"
        val filePath = ecgBean.filePath
        file = File(filePath)
        connect.addFile("file", file!!)
        path = null
        id = null
        try {
            // Blocks this worker thread until the upload answers.
            val str = connect.execute().get()
            if (str != null) {
                println(str)
            }
            // A null or malformed reply, or one without body, throws here. The catches below
            // swallow it, path and id stay null, and finally posts code 0.
            val body = JSONObject(str).getJSONObject("body")
            if (body.has("obj")) {
                val obj = body.getJSONObject("obj")
                if (obj.has("filePath")) {
                    path = obj.getString("filePath")
                }
                if (obj.has("id")) {
                    // toString keeps the id whether the JSON holds it as a number or a string; for
                    // example 42 becomes "42".
                    id = obj["id"].toString()
                }
                Log.d(ContentValues.TAG, "path = $path ,id = $id")
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Throwable) {
        } finally {
            // The record names both the path and the id, so both are needed to move on to
            // authorization.
            if (path == null || id == null) {
                handler.sendEmptyMessage(0)
            } else {
                authorization()
            }
        }
    }

    fun close(){

    }
    fun authorization() {
        // Reset so that a token from an earlier run cannot pass the check in finally.
        token = null
        val connect = XHttpConnect()

        connect.url=EcgSdk.getInstance().oauth_url
        try {
            val str = connect.execute().get()
            // If access_token is present but token_type is missing, getString throws before token
            // is assigned, so token stays null and code 3 is posted.
            val json = JSONObject(str)
            if (json.has("access_token")) {
                val access_token = json.getString("access_token")
                // The header value is token_type, a space, then access_token.
                token = json.getString("token_type") + " " + access_token
            }
        } catch (e: Throwable) {
        } finally {
            if (token == null) {
                handler.sendEmptyMessage(3)
            } else {
                updateData()
            }
        }
    }

    fun updateData() {
        rid = null
        val connect = XHttpConnect()
        connect.url="https://api-test.ecg-service.example/mini/api/"
        connect.addHeader("Authorization", token)
        connect.init(ecgBean)
        // These assertions hold because run() calls authorization(), and so this method, only when
        // both id and path were set.
        connect.addParams("fileId", id!!)
        connect.addParams("filePath", path!!)
        connect.functionId = "XHJD001104001"
        try {
            val str = connect.execute().get()
            Log.d(ContentValues.TAG, "updateData json = $str")
            val body = JSONObject(str).getJSONObject("body")
            if (body.has("data")) {
                val data = body.getJSONObject("data")
                if (data.has("reportNo")) {
                    rid = data.getString("reportNo")
                }
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Throwable) {
        } finally {
            // Code 2 covers a failed request as well as a reply without body.data.reportNo. With
            // rid set, handleMessage's first check reports success whatever code is sent.
            if (rid == null) {
                handler.sendEmptyMessage(2)
            } else {
                handler.sendEmptyMessage(110)
            }
        }
    }
}

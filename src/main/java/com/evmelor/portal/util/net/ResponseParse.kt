/*
 * Runs an XHttpConnect request through execute().get() and reads the returned text as a JSON
 * object with Gson, reducing it to an outcome. parase reports success only when respHead.respCode
 * equals 0. parase2 returns null for state 0, and otherwise the msg text or a fixed failure
 * message.
 */
package com.evmelor.portal.util.net

import android.util.Log
import com.google.gson.JsonParser
import com.evmelor.ecg.sdk.net.XHttpConnect
import java.io.IOException

class ResponseParse {
    companion object {
        @JvmStatic
        fun parase(xh: XHttpConnect): Boolean {
            var json = xh.execute().get()
            var element = JsonParser().parse(json)
            var jo = element.asJsonObject
            if (jo != null) {
                var respHead =  jo.get("respHead").asJsonObject
                if (respHead.has("respCode")) {
                    var code = respHead.get("respCode").asInt
                    if (code == 0) {
                        return true
                    } else {
                        return false
                    }
                }
            }
            return false;
        }
        @JvmStatic
        @Throws(IOException::class)
        fun parase2(xh: XHttpConnect): String? {
            var json = xh.execute().get()
            Log.e("TTT",json)
            var element = JsonParser().parse(json)
            var jo = element.asJsonObject
            if (jo != null) {
                // A null result signals success, so any non-null string returned here is error
                // text.
                if (jo.has("state") && jo.get("state").asInt == 0) {
                    return null
                }else {
                    if (jo.has("msg")) {
                        return jo.get("msg").asString
                    }
                }
            }
            // Reached when state is absent or non-zero and no msg field exists.
            return "提交失败";
        }
    }
}

/*
 * Uploads one photo file, chosen by the view's isFace flag, and passes the parsed PhotoInfo back
 * to the view. start builds the form parameters and stores the Task's returned id in what. handle
 * accepts only messages with that what and REQ_OK, and it casts obj to PhotoInfo.
 */
package com.evmelor.portal.api

import android.os.Message
import com.evmelor.portal.Configs
import com.evmelor.portal.model.PhotoInfo
import com.evmelor.portal.util.AES
import com.telbelix.BaseP
import com.telbelix.BaseV
import com.ralvoro.net.ResultInfo
import com.ralvoro.net.Task
import java.io.File
import java.util.HashMap

class UpdateCDApi : BaseP<UpdateCDApi.UpdateCDV>() {
      var what:Int=0
    override fun handle(msg: Message?) {

        if (msg!!.what == what) {
            if (msg.arg1 == ResultInfo.REQ_OK) {
                mBaseV.init(msg.obj as PhotoInfo)
            }
        }
    }

    override fun start() {

        val p=HashMap<String,Any>()
        p["owner"] = AES.generateSecurityUrl(Configs.getUserNo())
        p["sysType"] = "android"
        p["originalFilename"] ="" + System.currentTimeMillis()
        // When isFace is true, the upload sends fileType "2" with the face path; when false, it
        // sends "3" with the back path.
        p["fileType"] = if (mBaseV.isFace) "2" else "3"
        what = Task.create()
                .setUrl(Configs.getPersonUrl())
                .putAll(p)
                .setFile(File(if (mBaseV.isFace) mBaseV.face else mBaseV.back))
                .setClazz(PhotoInfo::class.java)
                .start()
    }

    interface UpdateCDV:BaseV {
        fun begin()
        val face: String
        val back:String
        fun init(mPhotoInfo: PhotoInfo)
        val isFace: Boolean
    }

}

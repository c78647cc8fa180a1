/*
 * Fetches person info through a Task and passes a successful PersonInfo result to the view. start
 * calls begin on the view and then keeps the id returned by Task.start. handle ignores any message
 * whose what differs from that id, whose arg1 is not REQ_OK, or whose obj is not a PersonInfo.
 */
package com.evmelor.portal.api

import android.os.Message
import android.util.Log
import com.evmelor.portal.Configs
import com.evmelor.portal.model.PersonInfo
import com.telbelix.BaseP
import com.telbelix.BaseV
import com.ralvoro.UiHandler
import com.ralvoro.net.ResultInfo
import com.ralvoro.net.Task

class PersonInfoApiP : BaseP<PersonInfoApiP.GetPersonInfoInfoV>() {

    /**
     * Holds a generated id until start replaces it with the Task's id.
     */
    var id: Int = UiHandler.generateViewId()

    override fun handle(msg: Message?) {

        Log.e("what",msg!!.what.toString()+"-----"+id+" "+hashCode())
        if (msg.what == id) {
            if (msg.arg1 == ResultInfo.REQ_OK) {
                if (msg.obj is PersonInfo) {
                    Log.e("what",msg.what.toString()+"-----"+id+" "+(msg.obj as PersonInfo).data.toString())
                    mBaseV.init(msg.obj as PersonInfo)
                }
            }
        }
    }

    override fun start() {
          mBaseV.begin()
            id=Task.create()
                .setUrl(Configs.getPersonUrl())
                .setActionId("HWW003005001")
                .setClazz(PersonInfo::class.java)
                .start()
    }

    interface GetPersonInfoInfoV:BaseV {

        fun begin()
        fun init(value: PersonInfo)
    }

}

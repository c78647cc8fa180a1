/*
 * Shows a test screen whose public methods each take a View and start one other activity through
 * an explicit Intent, which matches the signature a layout click handler needs.
 */
package com.evmelor.portal.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.evmelor.portal.R
import com.evmelor.portal.ui.activity.ecg.EcgListAct
import com.evmelor.portal.ui.activity.hands.Bio0ListAct
import com.evmelor.portal.ui.activity.hands.BioListAct
import com.user.activity.clm.ClmAct
import com.user.activity.info.ChangeEquAct
import com.user.activity.info.device.DeviceBindListAct
import com.user.activity.service.MyDoctorAct

class TestActivity :Activity(){
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test1)
    }

    /**
     * xuetang and xueya build the same Intent, which opens Bio0ListAct with no extras.
     */
    fun xuetang(view: View){
        val intent = Intent()
        intent.setClass(this, Bio0ListAct::class.java)
        startActivity(intent)
    }

    fun niaotang(view: View){
        val intent = Intent()
        intent.setClass(this, BioListAct::class.java)
        // BioListAct receives a view id under the "tag" extra; niaotang, niaosuan and dangu pass
        // R.id.bio1, R.id.bio2 and R.id.bio3, so that value is all that differs between them.
        intent.putExtra("tag",R.id.bio1)
        startActivity(intent)
    }

    fun dangu(view: View){
        val intent = Intent()
        intent.setClass(this, BioListAct::class.java)
        intent.putExtra("tag",R.id.bio3)
        startActivity(intent)

    }

    fun xueya(view: View){
        val intent = Intent()
        intent.setClass(this, Bio0ListAct::class.java)
        startActivity(intent)
    }

    fun xindian(view: View){
        val intent = Intent()
        intent.setClass(this, EcgListAct::class.java)
        startActivity(intent)
    }

    fun niaosuan(view: View){
        val intent = Intent()
        intent.setClass(this, BioListAct::class.java)
        intent.putExtra("tag",R.id.bio2)
        startActivity(intent)
    }

    /**
     * This handler and the ones after it pass no extras and only name their target class.
     */
    fun wodeshebei(view: View){
        val intent = Intent()
        intent.setClass(this, DeviceBindListAct::class.java)
        startActivity(intent)
    }

    fun zixun(view: View){
        val intent = Intent()
        intent.setClass(this, MyDoctorAct::class.java)
        startActivity(intent)
    }

    fun change(view: View){
        val intent = Intent()
        intent.setClass(this, ChangeEquAct::class.java)
        startActivity(intent)
    }

    fun cele(view: View){
        val intent = Intent()
        intent.setClass(this, ClmAct::class.java)
        startActivity(intent)
    }
}

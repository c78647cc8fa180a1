package com.evmelor.portal.ui.activity.ecg

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evmelor.portal.R
import com.example.myapplicationmode.bean.SelectEcgInfo
import com.example.myapplicationmode.bean.XEcgDetialBean
import com.example.myapplicationmode.mvp.EcgDetailP
import com.ralvoro.XApp

/**
 * A report the ECG cloud analysed, opened by the ECG list with its row (extra "TAG"): the cloud's
 * analysis of the record (EcgDetailP, XHJD001105003).
 */
class EcgDetailAct : Activity(), EcgDetailP.EcgDetailV {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_ecg_detail)
        actionBar?.hide()
        val ecg = intent.getSerializableExtra("TAG") as SelectEcgInfo.SelectEcg
        show(this, R.id.takeTime, R.string.ecg_detail_time, ecg.takeTime)
        EcgDetailP(this, ecg.reportNo).start()
    }

    override fun success(r: XEcgDetialBean) {
        show(this, R.id.length, R.string.ecg_detail_length, r.length)
        show(this, R.id.hr, R.string.ecg_detail_hr, r.heartRate)
        show(this, R.id.range, R.string.ecg_detail_range, r.minHeartRate, r.maxHeartRate)
        show(this, R.id.beats, R.string.ecg_detail_beats, r.beats)
        show(this, R.id.result, R.string.ecg_detail_result, r.result)
    }

    override fun fail() {
        XApp.showToast(R.string.ecg_detail_fail)
    }

    fun back(view: View?) {
        finish()
    }

    companion object {
        fun show(a: Activity, id: Int, format: Int, vararg values: String?) {
            a.findViewById<TextView>(id).text = a.getString(format, *values)
        }
    }
}

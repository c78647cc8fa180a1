package com.evmelor.portal.ui.activity.ecg

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evmelor.portal.R
import com.example.myapplicationmode.bean.SelectEcgInfo

/**
 * A record the ECG cloud could not analyse, opened by the ECG list with its row (extra "TAG"): its
 * time and the cloud's reason.
 */
class EcgDetailFailAct : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_ecg_detail)
        actionBar?.hide()
        val ecg = intent.getSerializableExtra("TAG") as SelectEcgInfo.SelectEcg
        findViewById<TextView>(R.id.title).setText(R.string.ecg_fail_title)
        findViewById<View>(R.id.values).visibility = View.GONE
        EcgDetailAct.show(this, R.id.takeTime, R.string.ecg_detail_time, ecg.takeTime)
        EcgDetailAct.show(this, R.id.result, R.string.ecg_detail_result, ecg.result)
    }

    fun back(view: View?) {
        finish()
    }
}

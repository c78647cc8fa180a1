/*
 * Shows the user's ECG records in a pull-to-refresh list and opens a detail or measurement screen
 * from it. Loading waits on GetUseIdP: when its start returns true the EcgListP presenter is built
 * at once, otherwise nothing loads until success(String) builds it. The presenter reports back
 * through success(list), fail and end, and each of these settles the refresh widget. The clm flag
 * decides whether a successful lookup loads the list or starts a measurement.
 */
package com.evmelor.portal.ui.activity.ecg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import ble.DevManager

import com.example.myapplicationmode.adpter.EcgAdapter
import com.example.myapplicationmode.bean.SelectEcgInfo
import com.example.myapplicationmode.mvp.EcgListP
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.evmelor.ecg.sdk.util.EcgSdk
import com.evmelor.portal.Configs
import com.evmelor.portal.GetUseIdP
import com.evmelor.portal.R
import com.user.activity.info.ChangeEquAct
import com.ralvoro.XApp

class EcgListAct : Activity(), EcgListP.EcgListV, AdapterView.OnItemClickListener,
    PullToRefreshBase.OnRefreshListener2<ListView>, GetUseIdP.GetUseIdV {

    private lateinit var ecgListP: EcgListP
    private lateinit var ecgAdapter: EcgAdapter
    private lateinit var list: PullToRefreshListView
    /**
     * Set by the measure button; nothing in this class sets it back to false, so every later
     * success(String) launches a measurement instead of loading the list.
     */
    private var clm = false
    /**
     * Built on first use in onCreate and reused by clm; passing this makes the activity the
     * lookup's callback view.
     */
    val gup by lazy {
        GetUseIdP(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_ecg_list_)
        list = findViewById(android.R.id.list)
        actionBar?.hide()
        ecgAdapter = EcgAdapter(this)
        list.setAdapter(ecgAdapter)
        list.setOnItemClickListener(this)
        list.setOnRefreshListener(this)
        // When start returns true the presenter is built here; otherwise loading is left to
        // success(String).
        if (gup.start(Configs.getUserNo())) {
            // The !! throws if the SDK has no user id at this point.
            ecgListP = EcgListP(this, EcgSdk.getInstance().userId!!)
            ecgListP.start(true)
        }
        // BOTH enables pull-down and pull-up; end narrows it to pull-down only.
        list.mode = PullToRefreshBase.Mode.BOTH
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so the presenter holds no reference to this destroyed activity; there is none
        // while the user id lookup has not succeeded.
        if (::ecgListP.isInitialized) ecgListP.elv = null
    }

    fun clm(view: View?) {
        clm = true
        // Calls success directly when start returns true; the empty string is unused because clm
        // is already true, so only the launch branch runs.
        if (gup.start(Configs.getUserNo())) success("")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 110 is the request code used in success(String); a successful return reloads from the
        // start, but only if the presenter exists.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK && ::ecgListP.isInitialized) ecgListP.start(true)
    }

    override fun success(r: ArrayList<SelectEcgInfo.SelectEcg>) {
        ecgAdapter.init(r)
        // Ends the spinner of whichever pull started this load.
        list.onRefreshComplete()
    }

    override fun success(r: String) {
        if (clm) {
            // Assigns the activity's own intent through setIntent rather than a local variable.
            intent = Intent()
            // With no stored ECG MAC the user is sent to add a device; otherwise the SDK gets the
            // device name and MAC before the measurement screen opens.
            if (TextUtils.isEmpty(DevManager.getEcgMac())) {
                XApp.showToast(R.string.clm_ecg_no_dev_please_add)
                intent.setClass(this, ChangeEquAct::class.java)
            } else {
                EcgSdk.getInstance().sn = DevManager.getECGDevName()
                EcgSdk.getInstance().mac = DevManager.getEcgMac()
                intent.setClass(this, EcgActivity::class.java)
            }
            startActivityForResult(intent, 110)
        } else {
            ecgListP = EcgListP(this, EcgSdk.getInstance().userId!!)
            ecgListP.start(true)
        }
    }

    override fun fail() {
        list.onRefreshComplete()
    }

    override fun end() {
        // After end only pull-down stays enabled; the next pull-down restores BOTH.
        list.mode = PullToRefreshBase.Mode.PULL_FROM_START
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Indexes the adapter data by the row id, not by position.
        val ecg = ecgAdapter.getData()[id.toInt()]
        val intent = Intent()
        // Only isNormal exactly "0" opens EcgDetailAct; null, empty or any other value, such as
        // "1", opens EcgDetailFailAct.
        if (!TextUtils.isEmpty(ecg.isNormal) && ecg.isNormal == "0") {
            intent.setClass(this, EcgDetailAct::class.java)
        } else {
            intent.setClass(this, EcgDetailFailAct::class.java)
        }
        // The record is passed under the key TAG.
        intent.putExtra("TAG", ecg)
        startActivity(intent)
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
        list.mode = PullToRefreshBase.Mode.BOTH
        // No list to load until the user id lookup has succeeded.
        if (::ecgListP.isInitialized) ecgListP.start(true) else list.onRefreshComplete()
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
        // Passes false for pull-up, where the first load and pull-down pass true.
        if (::ecgListP.isInitialized) ecgListP.start(false) else list.onRefreshComplete()
    }

    fun back(view: View?) {
        finish()
    }

}

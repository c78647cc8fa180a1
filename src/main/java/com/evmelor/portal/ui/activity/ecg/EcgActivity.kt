/*
 * The activity is the IView that ConManager and DataManager are given. Connection steps arrive as
 * connectUi, timeOut, connectOk or connectTimeOut, and next starts the single DataManager. After
 * that, the measurement's data comes in through setBuffer, setNoEcg, seq, save and finish. Flags
 * kept in the activity stop one-time steps from repeating when a callback comes again. onDestroy
 * closes both managers and the shared DataTask, so the next screen starts with a new link.
 */
package com.evmelor.portal.ui.activity.ecg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bean.EcgBeanT
import com.evmelor.ecg.sdk.bean.EcgBean
import com.evmelor.ecg.sdk.ble.ConManager
import com.evmelor.ecg.sdk.ble.DataManager
import com.evmelor.ecg.sdk.ble.DataTask
import com.evmelor.ecg.sdk.ecg.IView
import com.evmelor.ecg.sdk.widget.AnimImageView
import com.evmelor.ecg.sdk.widget.CountDownCircleView
import com.evmelor.ecg.sdk.widget.ShowEcgDisplayLayer
import com.evmelor.portal.R
import com.example.myapplicationmode.ecg.LinkStatus
import com.example.myapplicationmode.widget.HrJinDuView
import com.example.myapplicationmode.widget.HrJinDuViewOne
import com.example.myapplicationmode.widget.JinDuView
import com.google.gson.Gson
import com.telbelix.UpdateDataService

/**
 * The ECG measuring screen of the SDK, opened by the measure tab (extra "title") and the ECG list
 * once EcgSdk's sn and mac are set. It connects to the recorder with a countdown (ConManager), then
 * runs one measurement (DataManager, mode 0): live waveform, heart rate, battery, lead state and
 * progress. The saved record becomes an EcgBeanT row, which UpdateDataService uploads to the ECG
 * cloud.
 */
class EcgActivity : Activity(), IView {
    private val conManager = ConManager()
    private var dataManager: DataManager? = null
    private val lead = LinkStatus()
    /**
     * Set on the first connectOk. Later calls return at once, so the timeout is closed and the
     * status is set only once.
     */
    private var connected = false
    /**
     * The battery view's title is set once, on the first status packet; later packets update only
     * its value.
     */
    private var batShown = false
    /**
     * The last heart rate above zero, kept for the title shown when the record is saved.
     */
    private var heart = 0
    private lateinit var status: TextView
    private lateinit var ecg: ShowEcgDisplayLayer
    private lateinit var countDown: CountDownCircleView
    private lateinit var anim: AnimImageView
    private lateinit var hr: HrJinDuView
    private lateinit var bat: JinDuView
    private lateinit var progress: HrJinDuViewOne

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_ecg)
        actionBar?.hide()
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title") ?: getString(R.string.ecg_title)
        status = findViewById(R.id.status)
        ecg = findViewById(R.id.ecg)
        countDown = findViewById(R.id.count_down)
        anim = findViewById(R.id.anim)
        hr = findViewById(R.id.hr)
        bat = findViewById(R.id.bat)
        progress = findViewById(R.id.progress)
        // ConTask reports the timeout after 30 one-second ticks.
        countDown.max = 30
        conManager.init(this, 0)
        conManager.start(this)
    }

    /** Back from the location (101) or Bluetooth (110) settings that ConManager's check opened. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 || requestCode == 110) conManager.start(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        conManager.close()
        // DataTask is a shared singleton. Closing it removes its observers, disconnects the
        // recorder and quits its thread, so a later screen gets a fresh task from create().
        dataManager?.close()
        DataTask.close()
    }

    fun back(view: View?) {
        finish()
    }

    override fun connectUi() {
        status.setText(R.string.ecg_connecting)
        countDown.visibility = View.VISIBLE
    }

    override fun bleCheckFail() {
        status.setText(R.string.ecg_ble_fail)
    }

    override fun timeOut(time: Int) {
        countDown.refresh(time)
    }

    override fun connectTimeOut() {
        countDown.visibility = View.GONE
        status.setText(R.string.ecg_timeout)
        // Dropping the task here means a later connection attempt builds a new DataTask rather
        // than reusing the one that timed out.
        DataTask.close()
    }

    override fun connectOk() {
        if (connected) return
        connected = true
        conManager.closeTimeout()
        countDown.visibility = View.GONE
        status.setText(R.string.ecg_connected)
    }

    override fun setVersion(equVersion: String?) {
        findViewById<TextView>(R.id.version).text = getString(R.string.ecg_version, equVersion)
    }

    /** Once the recorder's version is known, the measurement starts. */
    override fun next(equVersion: String?) {
        // A repeated call leaves the running DataManager in place, so the screen runs only one
        // measurement.
        if (dataManager != null) return
        dataManager = DataManager().apply { init(this@EcgActivity, 0) }
        progress.setTitle(getString(R.string.ecg_progress), 600)
        status.setText(R.string.ecg_measuring)
    }

    override fun setBuffer(buffer: FloatArray) {
        ecg.setBuffer(buffer)
    }

    override fun setNoEcg(eng: Int, leadoff: Int, hr: Int, temp: Int) {
        // Only leadoff 1 counts as a lead off; 0 and any other value show the lead as attached.
        lead.status = if (leadoff == 1) LinkStatus.ERROR else LinkStatus.OK
        lead.text = getString(if (lead.status == LinkStatus.OK) R.string.ecg_lead_ok else R.string.ecg_lead_off)
        findViewById<TextView>(R.id.lead).text = lead.text
        if (!batShown) bat.setTitle(getString(R.string.ecg_bat), eng)
        batShown = true
        bat.setValue("$eng%")
        // A rate of 0 means none has been found yet, so the rate already shown stays.
        if (hr > 0) {
            heart = hr
            this.hr.setValue(hr.toString())
        }
    }

    /** Each packet is half a second: the seconds recorded so far. */
    override fun seq(seq: Int) {
        // Integer division: seq 7 shows 3s.
        progress.setValue("${seq / 2}s")
    }

    override fun save(length: Int) {
        status.text = getString(R.string.ecg_saving, length)
        anim.visibility = View.VISIBLE
        anim.startAnim()
    }

    override fun finish(ecgBean: EcgBean?) {
        anim.stopAnim()
        anim.visibility = View.GONE
        // No bean means nothing was kept, so nothing is saved or uploaded and only the message
        // changes.
        if (ecgBean == null) {
            status.setText(R.string.ecg_too_short)
            return
        }
        // The JSON round trip copies each EcgBean field into the EcgBeanT field of the same JSON
        // name, and fields that EcgBeanT lacks are dropped. The row is saved before
        // UpdateDataService is started.
        Gson().fromJson(Gson().toJson(ecgBean), EcgBeanT::class.java).save()
        startService(Intent(this, UpdateDataService::class.java))
        hr.setTitle(getString(R.string.ecg_hr), heart)
        status.setText(R.string.ecg_saved)
        // Tells the screen that opened this one that a record was saved.
        setResult(RESULT_OK)
    }
}

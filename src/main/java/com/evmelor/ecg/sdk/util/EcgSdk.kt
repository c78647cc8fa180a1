package com.evmelor.ecg.sdk.util

import android.content.Context
import com.inuker.bluetooth.library.BluetoothClient
import com.ralvoro.FormatUtils
import com.evmelor.ecg.sdk.ble.MessageBean
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date

/**
 * Settings of the ECG SDK: the cloud's addresses and the user that records belong to, the paired
 * recorder (sn, mac) and its BluetoothKit client, and the run under way (takeTime, currentMode)
 * with the files it is written to.
 */
class EcgSdk private constructor() {
    @JvmField var userId: String = ""
    @JvmField var url: String = "https://api-test.ecg-service.example/mini/api/"
    @JvmField var oauth_url: String = "https://api.ecg-service.example/oauth/token"
    var sn: String? = null
    var mac: String? = null
    var client: BluetoothClient? = null
    /** Start of the run in ms; set when the recorder's first packet arrives. */
    var takeTime: Long = 0
    /** The mode of the last start command; -1 once a run is saved. */
    var currentMode: Int = 0
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        if (client == null) client = BluetoothClient(context)
    }

    fun getUrl(): String = url

    fun getOauth_url(): String = oauth_url

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun setTakeTime() {
        takeTime = System.currentTimeMillis()
    }

    /** The command that starts a run of mode cmd lasting seq seconds (frame cmd = mode, seq = seconds). */
    fun getStart(cmd: Int, seq: Int): ByteArray {
        currentMode = cmd
        return MessageBean(cmd.toByte(), seq, null).toBytes()
    }

    fun formatDate(pattern: String, date: Date): String = FormatUtils.formatDate(pattern, date)

    /** The saved recording: files/ecg/name.ecg. */
    fun getEcgFile(name: String): File = File(dir("ecg", context!!.filesDir), "$name.ecg")

    /** The packets of a run as they arrive: cache/ecg/name.tmp. */
    fun getEcgTempFile(name: String): File = File(dir("ecg", context!!.cacheDir), "$name.tmp")

    /** Head of a recording file, little-endian: takeTime (8 bytes), samples per second (2 bytes). */
    fun getEcgHead(takeTime: Long): ByteArray =
        ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putLong(takeTime).putShort(250).array()

    private fun dir(name: String, parent: File): File = File(parent, name).apply { mkdirs() }

    companion object {
        @JvmField
        val instance = EcgSdk()

        @JvmStatic
        fun getInstance(): EcgSdk = instance
    }
}

/*
 * Runs one BLE scan at a time on the main looper and reports named devices to the current
 * ScanCallback. The scan ends after 10 seconds, on failure or on stop(). Each end calls find()
 * with no arguments.
 */
package com.ixreno.sdk

import android.os.Handler
import android.os.Looper
import android.os.Message

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanResult

object ScanBle : no.nordicsemi.android.support.v18.scanner.ScanCallback(), Handler.Callback {

    private var scanning: Boolean = false
    private var scanner = BluetoothLeScannerCompat.getScanner()
    private var callback: ScanCallback? = null
    private val handler = Handler(Looper.getMainLooper(), this)

    /**
     * A later call replaces the callback even while a scan is running, without restarting the
     * timer.
     */
    fun scan(sc: ScanCallback) {
        this.callback = sc
        if (!scanning) {
            scanning = true
            scanner.startScan(this)
            //10 秒后停止扫描
            handler.sendEmptyMessageDelayed(0, 10000)
        }
    }

    fun stop() {
        if (scanning) {
            handler.removeMessages(0)
            scanning = false
            scanner.stopScan(this)
            callback?.find()
        }
    }

    override fun onScanResult(callbackType: Int, result: ScanResult) {

        val address = result.device.address
        val name = result.device.name

        Sdk.d("name = $name address = $address")
        // Skips devices without a name, including one reported as the text "null" in any letter
        // case.
        if (name != null && name.lowercase() != "null") {
            callback?.find(address, name)
        }
    }


    override fun onScanFailed(errorCode: Int) {
        stop()
    }

    override fun handleMessage(msg: Message): Boolean {
        stop()
        return true
    }
}

package com.ixreno.sdk

/**
 * ScanBle calls find with both arguments for each named device.
 */
interface ScanCallback {

    /** 找到设备；mac == null 时表示扫描结束  */
    fun find(mac: String? = null, name: String? = null)

}

/*
 * Checks that location services and Bluetooth are both on, and otherwise opens the system screen
 * that turns them on. checkBle asks for Bluetooth only once location is already enabled. A false
 * result means a prompt was started, and the answer comes back to the activity's onActivityResult
 * with request code 101 for location or 110 for Bluetooth, so the caller should check again after
 * that.
 */
package com.evmelor.ecg.sdk.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

object Utils {


    fun checkBle(activity: Activity?): Boolean {
        return if (!setLocationService(activity)) {
            false
        } else setBle(activity)
    }

    /**
     * 判断定位功能是否开启
     */
    fun isLocationEnable(context: Context?): Boolean {
        //定位是否开启
        val locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 通过WLAN或移动网络确定的位置
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either provider is enough, so location counts as on with only network positioning.
        if (gps || network) {
            return true
        }
        return false
    }

    /**
     * 设置定位服务
     */
    fun setLocationService(act: Activity?): Boolean {
        if (!isLocationEnable(act)) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            act!!.startActivityForResult(intent, 101)
            return false
        } else {
            return true
        }
    }

    fun setBle(act: Activity?): Boolean {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!mBluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            act!!.startActivityForResult(enableBtIntent, 110)
            return false
        } else {
            return true
        }
    }

    val versionClm: ByteArray get() {
        // Builds a new byte array on every read from command byte 0x23 with no payload.
        return MessageBean(0x23.toByte(), null).toBytes()
    }

}

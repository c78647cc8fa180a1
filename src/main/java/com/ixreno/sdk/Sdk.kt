package com.ixreno.sdk

import android.content.Context
import android.util.Log

/** The context ScanBle and ConnectBle work in, set by the app that uses them, and their log. */
object Sdk {
    @JvmStatic
    lateinit var c: Context

    @JvmStatic
    fun d(msg: String) {
        Log.d("Sdk", msg)
    }
}

/*
 * Adds connection, check-failure, timeout, version, save, sequence and finish events to the
 * display callbacks. It declares the two IDisplayer methods again, so one implementation covers
 * the whole contract.
 */
package com.evmelor.ecg.sdk.ecg

import com.evmelor.ecg.sdk.bean.EcgBean

interface IView : IDisplayer {
    fun connectUi()

    fun bleCheckFail()

    fun connectOk()

    fun connectTimeOut()

    fun finish(ecgBean: EcgBean?)

    fun setVersion(equVersion: String?)

    fun timeOut(time: Int)

    fun save(length: Int)

    fun next(equVersion: String?)

    fun seq(seq: Int)

    override fun setBuffer(buffer: FloatArray)

    override fun setNoEcg(eng: Int, leadoff: Int, hr: Int, temp: Int)
}

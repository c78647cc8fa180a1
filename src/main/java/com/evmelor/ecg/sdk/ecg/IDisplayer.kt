/*
 * Receives waveform float buffers and, through setNoEcg, four integer status values for display.
 */
package com.evmelor.ecg.sdk.ecg

interface IDisplayer {
    fun setBuffer(buffer: FloatArray) // 波形数据

    fun setNoEcg(eng: Int, leadoff: Int, hr: Int, temp: Int)
}

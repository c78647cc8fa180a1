package com.evmelor.ecg.sdk.bean

import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * One decoded data packet of the recorder: its status values and its samples (ecg_data,
 * little-endian shorts). rr is the recorder's own beat rate (0 while it has none), read as hr.
 */
class EcgMessageBean(var seq: Int, hr: Int) {
    var hr: Short = hr.toShort()
    var bat: Byte = 0
    var leadoff: Byte = 0
    var rr: Byte = 0
        set(value) {
            field = value
            hr = (value.toInt() and 0xff).toShort()
        }
    var moving: Short = 0
    var temp: Short = 0
    var step: Int = 0
    var status: Int = 0
    var ecg_data: ByteArray = ByteArray(0)

    /** Writes one second's block: seq, bat, leadoff, temp (little-endian, 6 bytes), then the samples. */
    fun writeFile(fo: FileOutputStream) {
        fo.write(ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putShort(seq.toShort()).put(bat).put(leadoff).putShort(temp).array())
        fo.write(ecg_data)
    }
}

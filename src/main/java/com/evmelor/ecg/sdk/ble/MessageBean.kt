package com.evmelor.ecg.sdk.ble

import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A frame of the recorder's protocol: 0x5b, cmd, seq (4 bytes), msgLength (2 bytes), state, param,
 * checksum (2 bytes: the sum of the bytes from cmd to the end of param), 0x5d. Numbers are
 * little-endian; msgLength counts the whole frame, 12 bytes plus param.
 */
class MessageBean(cmd: Byte, var seq: Int, var param: ByteArray?) : Serializable {
    var cmd: Int = cmd.toInt()
    var state: Int = 0
    var msgLength: Int = 12 + (param?.size ?: 0)

    constructor(cmd: Byte, param: ByteArray?) : this(cmd, 0, param)

    fun toBytes(): ByteArray {
        val b = ByteBuffer.allocate(msgLength).order(ByteOrder.LITTLE_ENDIAN)
        b.put(HEAD).put(cmd.toByte()).putInt(seq).putShort(msgLength.toShort()).put(state.toByte())
        param?.let { b.put(it) }
        b.putShort(sum(b.array(), msgLength - 3).toShort()).put(TAIL)
        return b.array()
    }

    companion object {
        const val HEAD: Byte = 0x5b
        const val TAIL: Byte = 0x5d

        private fun sum(f: ByteArray, end: Int): Int {
            var s = 0
            for (i in 1 until end) s += f[i].toInt() and 0xff
            return s and 0xffff
        }

        /** The frame that starts at f[0] and is whole (msgLength bytes, tail and checksum right), or null. */
        fun parse(f: ByteArray): MessageBean? {
            val b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN)
            if (f.size < 12 || b.get() != HEAD) return null
            val cmd = b.get()
            val seq = b.int
            val len = b.short.toInt() and 0xffff
            if (len < 12 || len > f.size || f[len - 1] != TAIL) return null
            if ((b.getShort(len - 3).toInt() and 0xffff) != sum(f, len - 3)) return null
            val m = MessageBean(cmd, seq, f.copyOfRange(9, len - 3))
            m.state = b.get().toInt()
            return m
        }
    }
}

package com.evmelor.ecg.sdk.ble

import com.evmelor.ecg.sdk.util.EcgSdk

import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

class SaveMsgTask {
    var fos: ObjectOutputStream? = null
    var maxSeq = -1
    var takeTime = EcgSdk.getInstance().takeTime

    /**
     * Drops packets older than the newest one seen, while an equal seq is still written. check()
     * must have opened fos first.
     */
    fun put(mb: MessageBean) {
        if (mb.seq >= maxSeq) try {
            maxSeq = mb.seq
            fos!!.writeObject(mb)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // Opens the temp file for appending on first use
    @Throws(IOException::class)
    fun check() {
        if (fos == null) {
            val ttFile = EcgSdk.getInstance().getEcgTempFile(takeTime.toString() + "")
            val os = FileOutputStream(ttFile, true)
            // A file that already holds a stream gets a reset, not a second header, so one reader
            // reads on to its end.
            fos = if (ttFile.length() > 0) object : ObjectOutputStream(os) {
                override fun writeStreamHeader() = reset()
            } else ObjectOutputStream(os)
        }
    }

    /**
     * Writes every packet, in order or not.
     */
    fun putSmall(mb: MessageBean) {
        try {
            check()
            if (maxSeq < mb.seq) maxSeq = mb.seq
            fos!!.writeObject(mb)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * fos is cleared only on a clean close, so the next check() reopens the file.
     */
    fun close() {
        if (fos != null) try {
            fos!!.close()
            fos = null
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

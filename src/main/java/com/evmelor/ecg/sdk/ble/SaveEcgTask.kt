/*
 * Turns the packets buffered in an ECG temp file into a finished ECG file and an EcgBean summary.
 * saveTT writes the header, then drains packets through get, which reads from a seq-sorted list in
 * mode 0 or straight from the ObjectInputStream otherwise. initEcgMessage pairs an even seq with
 * the next packet, and Init decodes each packet, passing its 125 samples through sdT and then mfi.
 * Each kept pair is appended to the file, reported to SaveEcgBack, and fed into put until a
 * 1500-byte hex snapshot lands in rates. size, rates, iterator and fis are shared state that
 * saveTT resets and sets up before get and initEcgMessage read from them.
 */
package com.evmelor.ecg.sdk.ble

import android.util.Log

import cn.evmelor.lib.filter.MidInit

import com.evmelor.ecg.sdk.bean.EcgBean
import com.evmelor.ecg.sdk.bean.EcgMessageBean
import com.evmelor.ecg.sdk.filter.FStandardDoit
import com.evmelor.ecg.sdk.util.EcgSdk

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.Date

/**
 * saveEcgBack receives the running count of kept pairs during saveTT.
 */
class SaveEcgTask(var saveEcgBack: SaveEcgBack) {
    var mfi: MidInit = MidInit()
    var sdT: FStandardDoit = FStandardDoit()
    /**
     * Staging buffer for put; it holds SIZEECG bytes across calls until rates is built.
     */
    private val temp: ByteArray = ByteArray(SIZEECG)
    /**
     * Number of bytes of temp filled so far; saveTT sets it back to 0.
     */
    var size: Int = 0
    /**
     * Hex of the collected bytes; it stays null until temp is full and put has been called once
     * more.
     */
    var rates: String? = null

    var flag = 0
    /**
     * When this is non-null, get takes packets from the sorted list instead of from fis.
     */
    var iterator: Iterator<MessageBean>? = null
    /**
     * Returns null at end of input: either the iterator is exhausted, or readObject throws, which
     * covers EOFException as well as a bad cast or a closed stream.
     */
    fun get(): MessageBean? {
        return if (iterator != null) {
            if (iterator!!.hasNext()) {
                iterator!!.next()
            } else {
                null
            }
        } else try {
            fis!!.readObject() as MessageBean
        } catch (throwable: Throwable) {
            null
        }
    }

    /**
     * Stream over the temp file that saveTT opens; in mode 0 it is closed right after sorting, so
     * later reads come only from iterator.
     */
    var fis: ObjectInputStream? = null
    /**
     * Decodes one packet's param bytes in little-endian order: three single bytes, two shorts and
     * an int, 11 bytes in all, followed by the samples. A param too short for these reads throws,
     * which is swallowed and yields null.
     */
    fun Init(temp: MessageBean): EcgMessageBean? {
        val buffer = ByteBuffer.wrap(temp.param).order(ByteOrder.LITTLE_ENDIAN)
        val bean = EcgMessageBean(temp.seq, 0)
        try {
            bean.bat = buffer.get()
            bean.leadoff = buffer.get()
            bean.rr = buffer.get()
            bean.moving = buffer.short
            bean.temp = buffer.short
            bean.step = buffer.int
            bean.status = temp.state.toInt()
            // msgLength less 23 is the sample byte count, e.g. 273 - 23 = 250 for 125 shorts; any
            // other length falls through to null.
            val i = temp.msgLength - 23
            val buff = ByteArray(i)
            buffer.get(buff)
            val done = IntArray(125)
            if (i == 250) {
                val temp2 = ByteBuffer.wrap(buff).order(ByteOrder.LITTLE_ENDIAN)
                for (i1 in 0..124) {
                    // Each sample goes through sdT first, and that result goes through mfi, in
                    // packet order.
                    done[i1] = sdT.init(temp2.short).toInt()
                    done[i1] = mfi.init(done[i1]).toInt()
                }
                // Rewinding lets the filtered values overwrite the raw ones in buff, so ecg_data
                // ends up being that same array.
                temp2.rewind()
                // A lead-off packet is written as saturated samples
                if (bean.leadoff.toInt() == 1) {
                    for (i1 in 0..124) {
                        temp2.putShort(Short.MAX_VALUE)
                    }
                } else {
                    for (i1 in 0..124) {
                        temp2.putShort(done[i1].toShort())
                    }
                }
                bean.ecg_data = temp2.array()
                return bean
            }
        } catch (e: Throwable) {
        }
        return null
    }

    /**
     * Skips odd-seq packets until an even one turns up, then takes the very next packet. The two
     * count as a pair only if their seqs are consecutive and both decode, e.g. 4 and 5; otherwise
     * both are dropped and the search goes on. Returns null once get runs dry.
     */
    fun initEcgMessage(): Array<EcgMessageBean?>? {
        try {
            while (true) {
                val temp = get() ?: break
                if (temp.seq % 2 == 1) {
                    continue
                }
                val bean2 = get() ?: break
                if (temp.seq + 1 == bean2.seq) {
                    val bean1 = Init(temp)
                    val bean = Init(bean2)
                    if (bean1 != null && bean != null) {
                        return arrayOf(bean1, bean)
                    }
                }
            }
        } catch (ignored: Throwable) {
        }
        return null
    }

    /**
     * Synchronized on the task so two saves cannot interleave on the shared size, rates, iterator
     * and fis. Returns null on an IO error, on a failure while pairing, or when fewer than 55
     * pairs were kept.
     */
    fun saveTT(): EcgBean? {
        synchronized(this) {
            val takeTime = EcgSdk.getInstance().takeTime
            var fo: FileOutputStream? = null
            return try {
                // The output file is named from takeTime formatted as yyyyMMddHHmmss.
                val ecgFile = EcgSdk.getInstance().getEcgFile(
                    EcgSdk.getInstance().formatDate(
                        "yyyyMMddHHmmss",
                        Date(takeTime)
                    )
                )
                fo = FileOutputStream(ecgFile)
                fo.write(EcgSdk.getInstance().getEcgHead(takeTime))
                var max = Int.MIN_VALUE
                var min = Int.MAX_VALUE
                var heart: Short = 0
                var wendu: Short = 0
                size = 0
                rates = null
                iterator = null
                // Only the last decimal digit of currentMode matters, e.g. 10 and 20 both give
                // mode 0.
                val mode = EcgSdk.getInstance().currentMode % 10
                fis =
                    ObjectInputStream(FileInputStream(EcgSdk.getInstance().getEcgTempFile(takeTime.toString())))
                if (mode == 0) {
                    // Read every stored packet and replay them ordered by sequence number
                    val array = arrayOfNulls<MessageBean>(190)
                    var index = 0
                    try {
                        var packet: MessageBean
                        while (true) {
                            packet = fis!!.readObject() as MessageBean
                            array[packet.seq] = packet
                            index++
                        }
                    } catch (e: Throwable) {
                    }
                    try {
                        fis!!.close()
                    } catch (ignored: Throwable) {
                    }
                    // index counts every packet read, duplicates included, and is used only to
                    // size the list.
                    val list: MutableList<MessageBean> = ArrayList(index)
                    for (i in 0..189) {
                        if (array[i] != null) {
                            list.add(array[i]!!)
                        }
                    }
                    iterator = list.iterator()
                }
                sdT.init()
                var count = 0
                var plus = 0
                // Mode 0 stops after 60 kept pairs; other modes run until the stream ends.
                val end = if (mode == 0) {
                    60L
                } else {
                    Long.MAX_VALUE
                }
                try {
                    var secondSeq: Int
                    var firstSeq: Int
                    var half: EcgMessageBean
                    while (true) {
                        val pair: Array<EcgMessageBean?> = initEcgMessage() ?: break
                        if (pair[0] == null) break
                        firstSeq = pair[0]!!.seq
                        secondSeq = pair[1]!!.seq
                        if (firstSeq + 1 == secondSeq) {
                            half = pair[0]!!
                            // heart keeps the last positive hr, and plus keeps the step of the
                            // last pair seen, including pairs that are skipped.
                            if (pair[0]!!.hr > 0) {
                                heart = pair[0]!!.hr
                            }
                            plus = pair[0]!!.step
                            // Packets 2n and 2n+1 form pair n. For example, packets 6 and 7 give
                            // half.seq 3, the first kept pair, which is renumbered to 0 below.
                            half.seq /= 2

                            // The first three packet pairs are skipped
                            if (half.seq >= 3) {
                                count++
                                saveEcgBack.initSave(count)
                                // wendu ends as the last kept temperature, while max and min span
                                // all kept pairs; with no kept pairs they stay at the Int
                                // extremes, but count is then 0 and the result is null anyway.
                                wendu = pair[0]!!.temp
                                if (pair[0]!!.temp > max) max =
                                    pair[0]!!.temp.toInt()
                                if (pair[0]!!.temp < min) min =
                                    pair[0]!!.temp.toInt()
                                half.seq -= 3
                                // The first bean goes out through writeFile, while the second
                                // contributes only its raw sample bytes.
                                half.writeFile(fo)
                                val buffer = ByteBuffer.wrap(half.ecg_data)
                                    .order(ByteOrder.LITTLE_ENDIAN)
                                var c = 0
                                val firstSamples = ShortArray(125)
                                for (i in firstSamples.indices) {
                                    firstSamples[c++] = buffer.short
                                }
                                // Both halves' samples are logged with their seq in the tag.
                                Log.e(
                                    "心电数据" + half.seq,
                                    Arrays.toString(firstSamples)
                                )
                                half = pair[1]!!
                                val buffer1 = ByteBuffer.wrap(half.ecg_data)
                                    .order(ByteOrder.LITTLE_ENDIAN)
                                var d = 0
                                val secondSamples = ShortArray(125)
                                for (i in secondSamples.indices) {
                                    secondSamples[d++] = buffer1.short
                                }
                                Log.e(
                                    "心电数据" + half.seq,
                                    Arrays.toString(secondSamples)
                                )
                                fo.write(half.ecg_data)

                                // pair[0] is half, so this seq is already shifted and collection
                                // starts at shifted pair 21. Each pair adds 500 bytes, so the
                                // buffer fills after pairs 21 to 23 and rates is set on the first
                                // put of pair 24.
                                if (rates == null && pair[0]!!.seq > 20) {
                                    put(pair[0]!!.ecg_data)
                                    put(pair[1]!!.ecg_data)
                                }
                                // count rises only for kept pairs, so mode 0 writes at most 60 of
                                // them.
                                if (count >= end) {
                                    break
                                }
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    // Any failure while pairing or writing closes both streams and discards the
                    // result, leaving a partly written file behind.
                    throwable.printStackTrace()
                    try {
                        fis?.close()
                    } catch (ignored: IOException) {
                    }
                    try {
                        fo.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    return null
                }
                try {
                    fis?.close()
                } catch (ignored: IOException) {
                }
                // A recording of fewer than 55 kept pairs is rejected, though the file keeps
                // whatever was written.
                if (count < 55) {
                    try {
                        fo.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    return null
                }
                val ecgBean = EcgBean()
                ecgBean.userNo = EcgSdk.getInstance().userId
                ecgBean.wendu = wendu.toString()
                ecgBean.takeTime = takeTime.toString()
                ecgBean.length = count.toString()
                ecgBean.mode = mode.toString()
                ecgBean.heart = heart.toString()
                ecgBean.bushu = plus.toString()
                ecgBean.devId = EcgSdk.getInstance().sn
                ecgBean.maxWendu = max.toString()
                ecgBean.minWendu = min.toString()
                ecgBean.rates = rates
                ecgBean.filePath = ecgFile.absolutePath
                try {
                    fo.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                ecgBean
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } finally {
                // fo may already have been closed on the paths above; closing a FileOutputStream a
                // second time has no effect.
                if (fo != null) {
                    try {
                        fo.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // Collects the first SIZEECG bytes, then returns them once as a hex string
    fun put(buffer: ByteArray): String? {
        // Once temp is full, the next call builds the string from temp alone and ignores its own
        // buffer. Later calls return null because rates is already set.
        if (size >= SIZEECG && rates == null) {
            // A capacity of 3000 allows two hex digits per byte.
            val hex = StringBuffer(3000)
            for (i in 0 until SIZEECG) {
                // toHexString sign-extends bytes, so -128 gives ffffff80 and only 80 is kept,
                // while 5 gives 5 and is padded to 05.
                val digits = Integer.toHexString(temp[i].toInt())
                if (digits.length < 2) {
                    hex.append(0)
                    hex.append(digits)
                } else {
                    hex.append(digits.substring(digits.length - 2))
                }
            }
            rates = hex.toString()
            return rates
        }
        var i = 0
        // Copies only what still fits; with 250-byte halves, the buffer fills exactly after six
        // calls.
        while (size < SIZEECG && i < buffer.size) {
            temp[size++] = buffer[i++]
        }
        return null
    }

    interface SaveEcgBack {
        /**
         * Called with the running count of kept pairs each time one is written.
         */
        fun initSave(length: Int)
    }

    companion object {
        /**
         * 1500 bytes, which is six 250-byte sample blocks or three pairs.
         */
        const val SIZEECG = 250 * 6
    }
}

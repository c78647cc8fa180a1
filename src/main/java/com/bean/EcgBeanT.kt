/*
 * Stores one ECG record through LitePal's DataSupport. A record's identity rests on takeTime
 * alone: equals, hashCode and the unique lookup all use it. get decodes the hex string rates to
 * bytes, and rates_2 reads those bytes as little-endian 16-bit samples. Deleting a record also
 * removes the file at filePath.
 */
package com.bean

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

import org.litepal.crud.DataSupport

/**
 * 心电数据记录，以 takeTime 区分
 */
class EcgBeanT : DataSupport() {
    /** 用户ID  */
    var userNo: String? = null
    /** 时间点  */
    var takeTime: String? = null
    /** 设备id  */
    var devId: String? = null
    /** 心电得到的心率  */
    var heart: String? = null
    /** 体温  */
    var wendu: String? = null
    /** 原始图像数据（十六进制字符串）  */
    var rates: String? = null
    /** 心率图像的数据文件路径  */
    var filePath: String? = null
    /** 步数  */
    var bushu: String? = null
    /** 最低温  */
    var minWendu: String? = null
    /** 最高温  */
    var maxWendu: String? = null
    /** 佩戴姿势  */
    var mode: String? = null
    /** 路径数据  */
    var gpsPath: String? = null
    /** 睡眠数据  */
    var sleepPath: String? = null
    /** 数据长度  */
    var length: String? = null
    var upLine: String? = null
    var up: String? = null
    var downLine: String? = null
    var down: String? = null

    /**
     * 把十六进制字符串 rates 转成字节数组
     */
    fun get(): ByteArray {
        // Each byte takes two hex characters, so an odd trailing character is ignored, and a null
        // rates throws; for example "0A1F" gives bytes 10 and 31.
        val bytes = ByteArray(rates!!.length shr 1)
        var i = bytes.size
        while (--i >= 0) {
            bytes[i] = (rates!![i * 2].toString() + "" + rates!![i * 2 + 1]).toInt(16).toByte()
        }
        return bytes
    }

    /**
     * 按小端 short 解析原始数据
     */
    val rates_2: IntArray?
        get() {

            if (rates == null)
                return null

            val arryData = get()

            val intArry = IntArray(arryData.size / 2)

            // Each pair of bytes becomes one signed sample: bytes 34 12 give 0x1234, FF FF gives
            // -1, and an odd last byte is skipped.
            val arryDataBuffer = ByteBuffer.wrap(arryData).order(ByteOrder.LITTLE_ENDIAN)

            for (i in intArry.indices) {
                intArry[i] = arryDataBuffer.short.toInt()
            }
            return intArry
        }

    /**
     * Only takeTime contributes, matching equals, so records with the same takeTime compare equal
     * and share a hash.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = 1
        result = prime * result + (takeTime?.hashCode() ?: 0)
        return result
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj)
            return true
        if (obj == null)
            return false
        if (javaClass != obj.javaClass)
            return false
        val other = obj as EcgBeanT
        if (takeTime == null) {
            if (other.takeTime != null)
                return false
        } else if (takeTime != other.takeTime)
            return false
        return true
    }

    override fun delete(): Int {
        // The row is deleted first, and the file is then removed whatever count the row deletion
        // returned.
        val delete = super.delete()
        // A record without a file has only its row to delete.
        val file = File(filePath ?: return delete)
        if (file.exists())
            file.delete()
        return delete
    }

    /**
     * Returns a condition and its argument, ["takeTime = ?", takeTime]; a null takeTime throws
     * when the second element is built.
     */
    override fun getUnique(): Array<String?> {
        val counts = 2
        val strs = arrayOfNulls<String>(counts)

        for (i in 0 until counts) {
            var part: String? = null

            if (i != 0)
                part = takeTime!!
            else
                part = "takeTime = ?"

            strs[i] = part
        }
        return strs
    }

    override fun toString(): String {
        return "EcgBean [takeTime = $takeTime, userNo=$userNo, devId=$devId, filePath=$filePath, bushu=$bushu, minWendu=$minWendu, maxWendu=$maxWendu" + ", mode=" + mode + ", gpsPath=" + gpsPath + ", sleepPath=" + sleepPath + ", heart=" + heart + ", " +
                "rates=" + rates + "]"
    }
}

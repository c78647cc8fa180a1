/*
 * Passes each sample through mid and then the moving average. It subtracts that mean from the raw
 * sample stored 254 calls earlier, which reads as zero until the ring fills.
 */
package cn.evmelor.lib.filter

/**
 * 滤波，加去均值 全都在这块
 */
class MidInit {
    private var index: Int = 0
    private val avg = CAvgFilter()//移动平均数算法
    private val mid = CMidFilter()//中值滤波算法


    /**
     * 去平均值
     */
    fun init(v: Int): Int {
        val m = mid.init(v)
        val mean = avg.init(m)
        data[index] = v
        index++
        if (index == data.size)//如果index到了末尾
            index = 0 //回到0
        //数据 - 去均值算法的均值就是最终的值
        return data[index] - mean
    }

    private val data: IntArray = IntArray(254)
}

/*
 * Keeps the last SIZE samples in a ring with a running sum, so each call updates the average in
 * constant time.
 */
package cn.evmelor.lib.filter

/**
 * 移动平均数滤波算法
 */
class CAvgFilter(private val SIZE: Int = 0x100) {
    //存RR缓冲窗口
    private val data = IntArray(SIZE)
    private var sum: Int = 0
    private var index: Int = 0

    /**
     * 平均数滤波
     */
    fun init(v: Int): Int {
        sum -= data[index]//把老的位置的移除总和
        sum += v //总和要加进新值
        data[index] = v//把新值放到老的位置
        index++//往前移一位
        if (index == SIZE)//如果到了最末端就返回头
            index = 0
        // Empty slots count as zero until the ring fills.
        return sum shr 8//除以默认缓冲窗口的大小(256)得到平均值
    }

}

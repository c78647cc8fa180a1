package cn.evmelor.lib.filter

/**
 * 中值滤波: the median of the last SIZE samples. The default of 251 samples lags 125, which with
 * CAvgFilter's 128 matches the delay MidInit gives the signal.
 */
class CMidFilter(private val SIZE: Int = 251) {
    private val data = IntArray(SIZE)
    private val sorted = IntArray(SIZE)
    private var index = 0
    private var count = 0

    fun init(v: Int): Int {
        if (count == SIZE) {
            // The oldest value leaves the sorted window.
            var i = sorted.indexOf(data[index], 0, count)
            while (++i < count) sorted[i - 1] = sorted[i]
            count--
        }
        data[index] = v
        index = (index + 1) % SIZE
        var i = count++
        while (i > 0 && sorted[i - 1] > v) sorted[i] = sorted[--i]
        sorted[i] = v
        return sorted[count / 2]
    }

    private fun IntArray.indexOf(v: Int, from: Int, to: Int): Int {
        for (i in from until to) if (this[i] == v) return i
        return -1
    }
}

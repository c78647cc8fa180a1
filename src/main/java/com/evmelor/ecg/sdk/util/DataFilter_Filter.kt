package com.evmelor.ecg.sdk.util

/** Receives DataFilter's samples, a few at a time, at the pace they were recorded. */
abstract class DataFilter_Filter {
    abstract fun doit(buffer: FloatArray)
}

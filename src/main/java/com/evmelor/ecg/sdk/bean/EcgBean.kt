package com.evmelor.ecg.sdk.bean

import java.io.Serializable

/** One ECG record as the SDK saves it and the cloud takes it: time, samples, file and length, and what the recorder reported. */
class EcgBean : Serializable {
    var userNo: String? = null
    var takeTime: String? = null
    var rates: String? = null
    var filePath: String? = null
    var length: String? = null
    var wendu: String? = null
    var mode: String? = null
    var heart: String? = null
    var bushu: String? = null
    var devId: String? = null
    var maxWendu: String? = null
    var minWendu: String? = null
}

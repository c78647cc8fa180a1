package com.evmelor.ecg.sdk.bean

import java.io.Serializable

/** One ECG record as the cloud takes it: time, samples, file and length. */
class EcgBean : Serializable {
    var takeTime: String? = null
    var rates: String? = null
    var filePath: String? = null
    var length: String? = null
}

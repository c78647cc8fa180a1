package com.evmelor.ecg.sdk.util

/** Settings of the ECG cloud: the user that uploads run under and the address of its token service. */
class EcgSdk private constructor() {
    var userId: String = ""
    var oauth_url: String = "https://api.ecg-service.example/oauth/token"

    companion object {
        private val instance = EcgSdk()

        @JvmStatic
        fun getInstance(): EcgSdk = instance
    }
}

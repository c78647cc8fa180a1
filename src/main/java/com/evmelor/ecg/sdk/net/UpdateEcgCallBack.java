package com.evmelor.ecg.sdk.net;

/** The outcome of an ECG upload: the report number, or a message and its code. */
public interface UpdateEcgCallBack {
    void success(String resultStr);

    void fail(String error, int errorCode);
}

/*
 * Declares native heart-rate analysis and filter functions, loading the hlw_hr_lib library when
 * the class initializes.
 */
package com.evmelor.sdk;

public class JniHelper {

    public static native int cal_Hr(int[] data, int lead, int second, boolean isModelEcg); // 分析hr

    public static native float lvbo(float x, int type);// 滤波

    public static native void SmoothLvbo_Free(); // 释放参数变量

    static {
        System.loadLibrary("hlw_hr_lib");
    }
}

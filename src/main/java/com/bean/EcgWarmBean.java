package com.bean;

/** One ECG alarm: the record's heart rate (beats per minute) and when it was taken. */
public class EcgWarmBean {

    public String heartRate;

    public String takeTime;
}

package com.bean;

/** One hour's heart rate. */
public class HearReatBean {
    public String takeTime;
    public String heartRate;
}

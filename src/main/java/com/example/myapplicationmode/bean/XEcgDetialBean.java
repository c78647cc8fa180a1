package com.example.myapplicationmode.bean;

/** The ECG cloud's analysis of one record (XHJD001105003); reportUrl is its report page. */
public class XEcgDetialBean {

    public String length;
    public String heartRate;
    public String minHeartRate;
    public String maxHeartRate;
    public String beats;
    public String result;
    public String reportUrl;
}

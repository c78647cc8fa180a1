package com.bean;

import java.util.List;

/** The latest heart rate and the hourly rates of its day. */
public class HearReats {
    private String heartRate;
    private List<HearReatBean> list;

    public String getHeartRate() {
        return heartRate;
    }

    public List<HearReatBean> getList() {
        return list;
    }
}

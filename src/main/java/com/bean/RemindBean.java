package com.bean;

import com.user.activity.info.GetValue;

import java.io.Serializable;

/**
 * One reminder of the member: reclyType 0 daily, 2 weekly, 1 monthly; reclyTime the weekday
 * 1-7 or day of month; remindTime "HHmm".
 */
public class RemindBean implements Serializable {

    public String remindId, reclyType, reclyTime, remindTime, remindContent;

    /** "每周 周三 07:05" and the like. */
    public String getCycle() {
        String cycle = GetValue.getReclyValue(reclyType);
        if ("2".equals(reclyType)) {
            cycle += " " + GetValue.getReclyWeekValues(reclyTime);
        } else if ("1".equals(reclyType)) {
            cycle += " " + GetValue.getReclyDayValue(reclyTime);
        }
        return cycle + " " + remindTime.substring(0, 2) + ":" + remindTime.substring(2);
    }
}

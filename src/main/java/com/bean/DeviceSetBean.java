package com.bean;

import java.io.Serializable;

/**
 * A device's settings (C089/C090). Each flag is "1" on, "0" off, null never set; reminder times
 * are "HH:mm". The 24-hour measuring schedule keeps the hours of ble.crc.TimeMessage: bp24Time1
 * its start, bp24Time2 to bp24Time4 the ends of its three segments (past 24 is the next day).
 */
public class DeviceSetBean implements Serializable {

    public String bpAlarmFlag, bpAlarm1, bpAlarm2, bpAlarm3;
    public String mediAlarmFlag, mediAlarm1, mediAlarm2, mediAlarm3, mediAlarm4, mediAlarm5;
    public String bp24Flag, bp24Time1, bp24Time2, bp24Time3, bp24Time4;
}

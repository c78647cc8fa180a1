package com.bean;

/**
 * The member's message-reminder switch: sendMsgFlag "1" on, "0" off.
 */
public class RemindSettingBean {

    public String sendMsgFlag;
}

package com.bean;

/** One question to the doctor and, once given, the doctor's reply. */
public class MessageBean {
    public String id;
    public String content;
    public String createTime;
    public String replyContent;
    public String replyTime;
}

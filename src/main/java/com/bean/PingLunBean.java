package com.bean;

/**
 * A comment on a news article.
 */
public class PingLunBean {

    public String evaluateContent;
    public String createTime;
}

package com.bean;

/**
 * A news category; rid is the member's subscription to it (empty when not subscribed).
 */
public class InterestBean {

    private String rid;
    private String categoryId;
    private String categoryName;
    private String logoURL;

    public String getRid() {
        return rid;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getLogoURL() {
        return logoURL;
    }
}

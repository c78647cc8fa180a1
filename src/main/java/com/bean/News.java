package com.bean;

import java.io.Serializable;

/**
 * A news article; rid is the member's collection record of it (empty when not collected).
 */
public class News implements Serializable {

    public String rid;
    public String consultingId;
    public String consultingTitle;
    public String consultingURL;
    public String createTime;
    private String logoURL;

    public String getLogoURL() {
        return logoURL;
    }
}

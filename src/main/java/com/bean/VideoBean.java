package com.bean;

/** A health video: its title, picture and address. */
public class VideoBean {
    public String title;
    public String graphicurl;
    public String videocurl;
}

package com.bean;

/** A service of the directory: its name and the addresses of its data and file servers. */
public class ServiceBean {
    public String serverName;
    public String serverUrl;
    public String serverFtpUrl;
}

package com.bean;

/** The last position a location device reported (C095), as text, with its address. */
public class LocationPositionBean {

    public String latitude, longitude, address;
}

/*
 * Holds the safe-island settings as plain fields with getters and setters; nothing checks the
 * radius or the coordinates, so values pass through exactly as set.
 */
package com.bean;

/**
 * The safe island of a location watch (C091): its centre's address and coordinates, its radius in
 * metres, and whether it is on ("1").
 */
public class PositionBean {

    /**
     * The centre's address text; null until set.
     */
    String address;
    /**
     * Metres; 0 until set.
     */
    int safeIslandVerifyRadius;
    /**
     * Public as well as reachable through its getter and setter; compared as text, for example
     * "1".
     */
    public String settingSafeIslandFlag;
    /**
     * Both are 0.0 until set, which is also a valid coordinate, so an unset centre looks the same
     * as one at (0, 0).
     */
    double safeIslandLatitude, safeIslandLongitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSafeIslandVerifyRadius() {
        return safeIslandVerifyRadius;
    }

    public void setSafeIslandVerifyRadius(int safeIslandVerifyRadius) {
        this.safeIslandVerifyRadius = safeIslandVerifyRadius;
    }

    public String getSettingSafeIslandFlag() {
        return settingSafeIslandFlag;
    }

    public void setSettingSafeIslandFlag(String settingSafeIslandFlag) {
        this.settingSafeIslandFlag = settingSafeIslandFlag;
    }

    public double getSafeIslandLatitude() {
        return safeIslandLatitude;
    }

    public void setSafeIslandLatitude(double safeIslandLatitude) {
        this.safeIslandLatitude = safeIslandLatitude;
    }

    public double getSafeIslandLongitude() {
        return safeIslandLongitude;
    }

    public void setSafeIslandLongitude(double safeIslandLongitude) {
        this.safeIslandLongitude = safeIslandLongitude;
    }
}

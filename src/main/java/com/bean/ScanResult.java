package com.bean;

/** The device a scanned QR code bound (C086): its model's name. */
public class ScanResult {

    public String deviceDesc;
}

package com.bean;

import java.io.Serializable;

/**
 * A device bound to the member (C087): its model (deviceType, e.g. HM113), the model's name
 * (deviceDesc), the serial printed on it, and the server's number and index for it.
 */
public class BindDevicesBean implements Serializable {

    public String deviceType, deviceDesc, deviceSerial, deviceNo, deviceIndex;
}

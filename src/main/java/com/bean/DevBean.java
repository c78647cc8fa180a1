package com.bean;

import org.litepal.crud.DataSupport;

/**
 * A named Bluetooth device a scan has seen, kept locally by its address.
 */
public class DevBean extends DataSupport {

    private String address;
    private String name;

    @Override
    public String[] getUnique() {
        return new String[]{"address = ?", address};
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

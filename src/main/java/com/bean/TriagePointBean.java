package com.bean;

/** A service point (clinic or hospital). */
public class TriagePointBean {
    public String clinicId;
    public String clinicName;

    /** The list filter matches on the name. */
    @Override
    public String toString() {
        return clinicName;
    }
}

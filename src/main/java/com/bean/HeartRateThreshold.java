package com.bean;

/**
 * The member's heart-rate alarm limits in beats per minute; warringId is null until the server
 * has the record.
 */
public class HeartRateThreshold {

    public String warringId;
    public int upperLimit = 100, lowerLimit = 60;

    /** Equal limits cannot be saved. */
    public boolean checkFail() {
        return upperLimit == lowerLimit;
    }

    public String getWarringId() {
        return warringId;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }
}

package com.bean;

import com.ralvoro.FormatUtils;
import com.user.Configs;

/**
 * The member's blood-pressure alarm ranges in mmHg; a member who never set them has the usual
 * ranges (systolic 90-140, diastolic 60-90). warringId is null until the server has the record.
 */
public class BloodThreshold {

    public String warringId;
    public int sbpLowerLimit = 90, sbpUpperLimit = 140, dbpLowerLimit = 60, dbpUpperLimit = 90;

    /** A range whose start equals its end cannot be saved. */
    public boolean checkFail() {
        return sbpLowerLimit == sbpUpperLimit || dbpLowerLimit == dbpUpperLimit;
    }

    public String getShrThresholdKpa() {
        return range(sbpLowerLimit, sbpUpperLimit);
    }

    public String getDiaThresholdKpa() {
        return range(dbpLowerLimit, dbpUpperLimit);
    }

    /** In the unit the user chose: kPa (1 kPa = 7.5 mmHg) or mmHg. */
    static String range(int lower, int upper) {
        if (Configs.isKpa()) {
            return FormatUtils.formatDouble("###.#", lower / 7.5) + "-" + FormatUtils.formatDouble("###.#", upper / 7.5) + " kPa";
        }
        return lower + "-" + upper + "mmHg";
    }
}

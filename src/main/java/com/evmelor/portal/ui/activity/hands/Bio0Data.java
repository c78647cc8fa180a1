/*
 * Keeps, for one day, the latest reading in each of nine slots. Parallel arrays hold the
 * unit-stripped value, a level-based colour, the take time and the source BioBean at the same
 * index. add places a reading and reports whether it changed its slot.
 */
package com.evmelor.portal.ui.activity.hands;

import android.text.TextUtils;

import com.evmelor.portal.ui.bean.BioBean;

class Bio0Data {
    public String date;
    /**
     * Every array uses the same slot index 0 to 8; slots not yet filled stay null, or 0 in
     * valuesColor.
     */
    public String[] values = new String[9];
    public int[] valuesColor = new int[9];
    public String[] times = new String[9];
    public BioBean[] bbs = new BioBean[9];
    public String showTime;

    // A single-digit remark picks the slot ('0' shares slot 3); any other remark uses the last slot.
    // Only a newer take time replaces a slot's value.
    public boolean add(BioBean bioBean) {
        // A reading without a take time is rejected and changes nothing.
        if (TextUtils.isEmpty(bioBean.getTakeTime())) {
            return false;
        }

        boolean bIsCached = true;
        String remark = bioBean.getRemarks();
        if (remark != null && remark.length() == 1
                && remark.charAt(0) >= '0' && remark.charAt(0) <= '9') {
            int s = remark.charAt(0) - '0';
            // Remark '5' maps to index 4, while '0' and '3' both map to index 2.
            s = (s==0)? 3 : s;
            // Take times are compared as strings, so this matches time order only for timestamps
            // of one fixed-width format; an equal time also counts as cached, so the first of two
            // equal readings is kept.
            bIsCached = (times[s-1] != null) && times[s-1].compareTo(bioBean.getTakeTime())>=0;
            if (!bIsCached) {
                times[s-1] = bioBean.getTakeTime();
                int level = bioBean.level();
                // Level 1 and level 2 each get their own colour, and any other level gets the
                // third.
                valuesColor[s-1] = level==1? 0xff64c0ea : level==2? 0xff6fd5a9 : 0xfffe8988;
                values[s-1] = bioBean.getVal().replaceAll("mmol/L", "");
                bbs[s-1] = bioBean;
            }
        }
        else {
            bIsCached = (times[8] != null) && times[8].compareTo(bioBean.getTakeTime())>=0;
            if (!bIsCached) {
                times[8] = bioBean.getTakeTime();
                int level = bioBean.level();
                valuesColor[8] = level==1? 0xff64c0ea : level==2? 0xff6fd5a9 : 0xfffe8988;
                values[8] = bioBean.getVal().replaceAll("mmol/L", "");
                bbs[8] = bioBean;
            }
        }

        // True means the slot was written.
        return !bIsCached;
    }
}

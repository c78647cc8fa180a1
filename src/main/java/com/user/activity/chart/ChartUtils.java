/*
 * Static helpers for parsing an int with a fallback, testing for a null or empty string, and
 * converting a date string from one pattern to another through one shared SimpleDateFormat.
 */
package com.user.activity.chart;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChartUtils {

    /**
     * Any exception, such as from null or "12.5", yields defaultValue.
     */
    public static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isEmpty(String s) {

        return s == null || s.length() == 0;
    }

    /**
     * SimpleDateFormat keeps mutable state, so this shared instance is touched only inside the
     * synchronized formatDate, and any new use must hold the same class lock.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat();

    /**
     * Parses with fromFormat, then re-patterns the same formatter to output toFormat. For example,
     * "yyyy-MM-dd HH:mm:ss" to "HH:mm" keeps only the time. On any failure it prints the exception
     * and returns source unchanged.
     */
    public static final synchronized String formatDate(String fromFormat,
            String toFormat, String source) {
        try {
            sdf.applyPattern(fromFormat);
            Date d = sdf.parse(source);
            sdf.applyPattern(toFormat);
            return sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }
}

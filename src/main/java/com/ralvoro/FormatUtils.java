package com.ralvoro;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number parsing with a fallback, and date and number formatting.
 */
public class FormatUtils {

    public static int toInteger(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long toLong(String text, long def) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float toFloat(String text, float def) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double toDouble(String text, double def) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Now, in the pattern. */
    public static String formatDate(String pattern) {
        return formatDate(pattern, new Date());
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Re-formats a date text from one pattern to another; null if it does not parse. */
    public static String formatDate(String fromPattern, String toPattern, String text) {
        Date date = parse(fromPattern, text);
        return date == null ? null : formatDate(toPattern, date);
    }

    /** The date the text gives in the pattern, or null. */
    public static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String formatDouble(String pattern, double value) {
        return new DecimalFormat(pattern).format(value);
    }
}

package com.ralvoro;

/**
 * Checks on user input.
 */
public class Utils {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNo(String text) {
        return text != null && text.matches("1\\d{10}");
    }
}

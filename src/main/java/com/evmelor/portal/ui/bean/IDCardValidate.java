package com.evmelor.portal.ui.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks a resident ID number (15 digits, or 17 digits and a check character) and reads the age
 * from its birth date.
 */
public class IDCardValidate {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    /** "" for a valid number, else what is wrong with it. */
    public static String IDCardValidate(String id) throws ParseException {
        if (id == null || !id.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return "身份证号码应为15位或18位";
        }
        Date birth = birthday(id);
        if (birth.after(new Date())) {
            return "身份证生日无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (Character.toUpperCase(id.charAt(17)) != CHECKS.charAt(sum % 11)) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }

    /** The age in whole years, from the number's birth date. */
    public static int getAge(String id) throws ParseException {
        return User.getAge(birthday(id));
    }

    private static Date birthday(String id) throws ParseException {
        String date = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        return format.parse(date);
    }
}

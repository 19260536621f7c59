package com.lanvenix.org.jht_app_android.utils;

import java.util.regex.Pattern;

/**
 * 验证: format checks for mobile numbers, landlines and passwords. Leading and trailing spaces are
 * ignored; null never passes.
 */
public class YanZheng {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * Mainland mobile numbers: 11 digits, "1" followed by a network digit 3 to 9.
     */
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Landline: optional area code 0XX or 0XXX (with or without "-"), a 7 or 8 digit number that
     * does not start with 0, and an optional "-" extension of up to 4 digits.
     */
    private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,4})?$");

    /**
     * 11 digits starting with 1.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * Stricter than isMobile: the second digit must also be a network digit (3 to 9).
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE_NO.matcher(mobile.trim()).matches();
    }

    /**
     * A password needs at least 6 characters.
     */
    public static boolean isPWDNO(String pwd) {
        return pwd != null && pwd.length() >= 6;
    }

    /**
     * Landline number such as "025-84561234", "02584561234" or "84561234".
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }
}

/*
 * Cleans server text for display. filterEmpty turns null and "null" into "". Each masking helper
 * runs filterEmpty first, trims, then hands a start and an end index to mask, which stars out that
 * range.
 */
package com.lanvenix.org.jht_app_android.utils;

/**
 * 字符串处理: empty-value filtering and masking of names, mobiles and id numbers for display.
 */
public class StringChuLi {

    /**
     * null and the text "null" (how a JSON null prints) become ""; anything else is returned as is.
     */
    public static String filterEmpty(String s) {
        // The match is exact, so "NULL" or " null" are kept as they are.
        if (s == null || s.equals("null")) {
            return "";
        }
        return s;
    }

    /**
     * 隐藏名字: keeps the first character and hides the rest, so "张三丰" becomes "张***". A blank
     * name gives "".
     */
    public static String yingcangmingzi(String name) {
        String s = filterEmpty(name).trim();
        if (s.length() == 0) {
            return "";
        }
        return s.substring(0, 1) + "***";
    }

    /**
     * 隐藏手机号: keeps the first 3 and last 4 digits, so "13812345678" becomes "138****5678".
     * Numbers shorter than 8 characters are masked from the 4th character on.
     */
    public static String yingcangshouji(String mobile) {
        String s = filterEmpty(mobile).trim();
        if (s.length() >= 8) {
            return mask(s, 3, s.length() - 4);
        }
        // Math.min keeps the start inside short text: "12" gives mask(s, 2, 2), which returns it
        // unchanged, and "" gives "".
        return mask(s, Math.min(3, s.length()), s.length());
    }

    /**
     * 隐藏身份证号: keeps the first 4 and the last 4 characters, so "320102199001011234" becomes
     * "3201**********1234". Numbers of 8 characters or fewer are masked from the 2nd on.
     */
    public static String yingcangshengfenzheng(String idCard) {
        String s = filterEmpty(idCard).trim();
        if (s.length() > 8) {
            // "123456789" (9 characters) gives mask(s, 4, 5), that is "1234*6789".
            return mask(s, 4, s.length() - 4);
        }
        // "12345678" becomes "1*******".
        return mask(s, Math.min(1, s.length()), s.length());
    }

    /**
     * Replaces the characters from start (inclusive) to end (exclusive) with '*'.
     */
    private static String mask(String s, int start, int end) {
        // Needs 0 <= start <= end <= s.length(), otherwise substring throws; both callers keep to
        // this.
        StringBuilder sb = new StringBuilder(s.substring(0, start));
        for (int i = start; i < end; i++) {
            sb.append('*');
        }
        sb.append(s.substring(end));
        return sb.toString();
    }

}

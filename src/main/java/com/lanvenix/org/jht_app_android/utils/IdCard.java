/*
 * Validates an id number in a fixed order: empty, length, character format, province code, birth
 * date, then the weighted check character for 18-digit numbers only. The first failing step sets
 * errMsg through fail and returns its code; a full pass clears errMsg and returns OK. The number
 * is normalised once in the constructor, so isCorrect can be called repeatedly with the same
 * result.
 */
package com.lanvenix.org.jht_app_android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks a mainland China resident id number: 18 characters (17 digits and a check character,
 * a digit or "X") or the older 15 digits. isCorrect returns 0 when the number passes; any other
 * code leaves the reason in getErrMsg.
 */
public class IdCard {

    private static final int OK = 0;
    private static final int ERR_EMPTY = 1;
    private static final int ERR_LENGTH = 2;
    private static final int ERR_FORMAT = 3;
    private static final int ERR_AREA = 4;
    private static final int ERR_BIRTHDAY = 5;
    private static final int ERR_CHECK = 6;

    /**
     * Weights of the first 17 digits and the check character for each sum modulo 11 (GB 11643).
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * Province codes, the first two digits.
     */
    private static final int[] PROVINCES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    private final String idNumber;
    private String errMsg = "";

    public IdCard(String idNumber) {
        // Trimming and upper-casing here lets a trailing lower-case x pass the [\dX] format test.
        this.idNumber = idNumber == null ? "" : idNumber.trim().toUpperCase();
    }

    public int isCorrect() {
        String id = idNumber;
        if (id.length() == 0) {
            return fail(ERR_EMPTY, "身份证号码不能为空");
        }
        if (id.length() != 18 && id.length() != 15) {
            return fail(ERR_LENGTH, "身份证号码应为18位或15位");
        }
        boolean formatOk = id.length() == 18 ? id.matches("^\\d{17}[\\dX]$") : id.matches("^\\d{15}$");
        if (!formatOk) {
            return fail(ERR_FORMAT, id.length() == 18 ? "身份证号码前17位应为数字，最后一位应为数字或X" : "15位身份证号码应全为数字");
        }
        // parseInt cannot throw here because the format test has already proved the first two
        // characters are digits.
        if (!isProvince(Integer.parseInt(id.substring(0, 2)))) {
            return fail(ERR_AREA, "身份证号码地区编码错误");
        }
        // 18 digits carry the year in full; 15 digits carry YYMMDD of a 19xx birth.
        String birthday = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        if (!isBirthday(birthday)) {
            return fail(ERR_BIRTHDAY, "身份证号码出生日期无效");
        }
        // 15-digit numbers have no check character, so they pass once the birthday is valid.
        if (id.length() == 18 && checkCode(id) != id.charAt(17)) {
            return fail(ERR_CHECK, "身份证号码校验位错误");
        }
        errMsg = "";
        return OK;
    }

    public String getErrMsg() {
        return errMsg;
    }

    private int fail(int code, String msg) {
        errMsg = msg;
        return code;
    }

    private static boolean isProvince(int code) {
        for (int p : PROVINCES) {
            if (p == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * A real calendar day (no 2月30日), not after today and not before 1900.
     */
    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects days such as 20160230 instead of rolling them into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // The year test keeps out dates before 1900 that parse fine, e.g. 18991231.
            return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }

    private static char checkCode(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each digit's value times its weight; the sum modulo 11 indexes CHECK_CODES, e.g. a
            // sum of 200 gives 200 % 11 = 2 and so 'X'.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

}

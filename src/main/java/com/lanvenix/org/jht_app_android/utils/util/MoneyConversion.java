/*
 * Converts between fen and yuan with BigDecimal, so no binary rounding enters the result. String
 * inputs are parsed by toNumber, which yields null for blank or non-numeric text. Each public
 * method chooses its own answer for that null case.
 */
package com.lanvenix.org.jht_app_android.utils.util;

import java.math.BigDecimal;

/**
 * Money conversion between fen (分), the unit of the server, and yuan (元), the unit shown and typed.
 * 1 yuan = 100 fen.
 */
public class MoneyConversion {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Fen text to yuan text without trailing zeros: "15000" gives "150", "150" gives "1.5", "0"
     * gives "0". Text that is blank or not a number is returned as it is.
     */
    public static String fenToYuan(String fen) {
        BigDecimal value = toNumber(fen);
        if (value == null) {
            return fen;
        }
        // Dividing by 100 always ends, so no scale is needed: "15000" becomes 150.00, which is
        // stripped to 1.5E+2.
        BigDecimal yuan = value.divide(HUNDRED).stripTrailingZeros();
        // Some runtimes' stripTrailingZeros leave a zero such as "0.00" unchanged.
        if (yuan.signum() == 0) {
            return "0";
        }
        // toPlainString turns 1.5E+2 into "150" rather than the exponent form.
        return yuan.toPlainString();
    }

    /**
     * Fen to yuan, rounded to the fen: 3000.0 gives 30.0.
     */
    public static double fenToYuan(double fen) {
        // BigDecimal.valueOf takes the double's shortest decimal text: 1.5 gives 0.015, which
        // rounds to 0.02.
        return BigDecimal.valueOf(fen).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Fen text to yuan: "1500" gives 15.0. Text that is blank or not a number gives 0.
     */
    public static Double fenToYuanDouble(String fen) {
        BigDecimal value = toNumber(fen);
        if (value == null) {
            return 0d;
        }
        return value.divide(HUNDRED).doubleValue();
    }

    /**
     * Yuan text to whole fen text, rounded half up: "150" gives "15000", "1.5" gives "150",
     * "70000.0" gives "7000000". Blank text gives "". Text that is not a number throws
     * NumberFormatException.
     */
    public static String yuanToFen(String yuan) {
        if (yuan == null || yuan.trim().length() == 0) {
            return "";
        }
        // "1.005" gives 100.500, which rounds to "101".
        return new BigDecimal(yuan.trim()).multiply(HUNDRED).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * The typed price in yuan as a number, to compare it with other yuan amounts. Text that is
     * blank or not a number gives 0.
     */
    public static double fen(String price) {
        BigDecimal value = toNumber(price);
        // No unit change is made; the number is returned as parsed.
        return value == null ? 0 : value.doubleValue();
    }

    /**
     * a / b rounded half up to 2 decimals, e.g. a total by a tonnage. Dividing by 0 gives 0.
     */
    public static double div(double a, double b) {
        // The check also catches -0.0, which equals 0.
        if (b == 0) {
            return 0;
        }
        // 100 / 3 gives 33.33; 2 / 3 gives 0.67.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The number in text, or null when the text is null, blank or not a number.
     */
    private static BigDecimal toNumber(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

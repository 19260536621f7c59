/*
 * Converts between picker date text, server timestamps in seconds and day comparisons; every
 * public method goes through the private parse, which turns null, blank or unparseable text into
 * null so each caller can map it to 0 or false.
 */
package com.lanvenix.org.jht_app_android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date conversions. Server times are Unix timestamps in seconds; picker dates are "year-month-day"
 * text, with or without zero padding ("2016-3-5" and "2016-03-05" are the same day).
 */
public class DateUtils {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * Seconds since the epoch at local midnight of a "year-month-day" date. Text that does not
     * parse gives 0.
     */
    public static long getDatePaseInt(String date) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between calls or
        // threads.
        return getDatePaseInt(date, new SimpleDateFormat(DAY_PATTERN));
    }

    /**
     * Same with the caller's pattern, e.g. "yyyy-MM-dd HH:mm:ss". Text that does not parse gives 0.
     */
    public static long getDatePaseInt(String date, SimpleDateFormat format) {
        Date d = parse(date, format);
        // Milliseconds are divided by 1000 with truncation; e.g. 1500 ms gives 1.
        return d == null ? 0 : d.getTime() / 1000;
    }

    /**
     * Formats a server timestamp given in seconds.
     */
    public static String getDateStringByLong(long time, SimpleDateFormat format) {
        // time is a long, so the multiplication to milliseconds runs in long arithmetic and large
        // timestamps do not overflow int.
        return format.format(new Date(time * 1000));
    }

    /**
     * true when day a is strictly earlier than day b. The same day, a later day, or text that does
     * not parse gives false.
     */
    public static boolean compareDate(String a, String b) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN);
        Date da = parse(a, format);
        Date db = parse(b, format);
        if (da == null || db == null) {
            return false;
        }
        return da.before(db);
    }

    private static Date parse(String date, SimpleDateFormat format) {
        // Surrounding spaces are dropped before parsing, so " 2016-3-5 " reads as that day.
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

}

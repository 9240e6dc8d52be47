package com.minotia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing. Months given as numbers are 1-based.
 */
public class TimeUtils {

    /** Format of the server's "newDate" string (GET notes/newDate). */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** "yyyy-MM-dd", e.g. "2016-03-08". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** Weekday label of the given day, e.g. "星期一". */
    public static String getWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static Date parseTime(long millis) {
        return new Date(millis);
    }

    /** Parses a "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds. */
    public static long stringToLong(String time) throws ParseException {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(time).getTime();
    }
}

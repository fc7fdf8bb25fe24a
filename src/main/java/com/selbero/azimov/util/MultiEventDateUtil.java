/*
 * Parses event timestamps in "yyyy-MM-dd HH:mm:ss" form and re-renders them as a day, short month,
 * year or long "MMMM dd, yyyy" date, all in the US locale. Each pattern sits in its own
 * ThreadLocal because SimpleDateFormat is not thread-safe, so every thread builds and reuses its
 * own instance. The get* methods pass the input pattern and one output pattern to
 * DateUtil.convertDateFormat.
 */
package com.selbero.azimov.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilities for helping with multi event dates
 */
public class MultiEventDateUtil {

    /**
     * This is the input pattern shared by parseDateTime and every get* method. Locale.US keeps
     * parsing independent of the device locale.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
    };

    private static final ThreadLocal<SimpleDateFormat> monthFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Gives a three-letter English month, so month 3 becomes "Mar".
            return new SimpleDateFormat("MMM", Locale.US);
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Gives a zero-padded day, so day 5 becomes "05".
            return new SimpleDateFormat("dd", Locale.US);
        }
    };

    private static final ThreadLocal<SimpleDateFormat> yearFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy", Locale.US);
        }
    };

    private static final ThreadLocal<SimpleDateFormat> monthDayYearFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Gives the full month name and a padded day, so month 3, day 5 starts "March 05, "
            // before the four-digit year.
            return new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        }
    };

    /**
     * Parse a date in 'yyyy-MM-dd HH:mm:ss' format.
     *
     * @param date String representation of Date
     * @return Date, or null if failed to be parsed.
     */
    public static Date parseDateTime(String date) {
        // Input that Util.isNotEmpty rejects returns null without any parsing.
        if (Util.isNotEmpty(date)) {
            try {
                // parse(String) starts at the beginning and can ignore trailing text. A
                // ParseException falls through to the null return.
                return dateTimeFormat.get().parse(date);
            } catch (ParseException ignored) {
            }
        }

        return null;
    }

    public static String getDay(String inputDateString) {
        return DateUtil.convertDateFormat(inputDateString, dateTimeFormat.get(), dayFormat.get());
    }

    public static String getMonth(String inputDateString) {
        return DateUtil.convertDateFormat(inputDateString, dateTimeFormat.get(), monthFormat.get());
    }

    public static String getMonthDayYear(String inputDateString) {
        return DateUtil.convertDateFormat(inputDateString, dateTimeFormat.get(), monthDayYearFormat.get());
    }

    public static String getYear(String inputDateString) {
        return DateUtil.convertDateFormat(inputDateString, dateTimeFormat.get(), yearFormat.get());
    }

    /**
     * Formats a Date directly, without parsing, using the same output pattern as getMonthDayYear.
     */
    public static String formatMonthDayYear(Date date) {
        return monthDayYearFormat.get().format(date);
    }
}

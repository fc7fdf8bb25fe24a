/*
 * Formatting helpers for dates and durations.
 */
package com.dorralio.livesafesdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    public static String dateToString(Date date, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Month
        // and day names follow the device locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A duration as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Example: 3,725,000 ms gives 1 hour, 125,000 ms left for 2 minutes, and 5,000 ms for 5
        // seconds, so "1:02:05".
        long hours = milliseconds / (60 * 60 * 1000);
        long minutes = (milliseconds % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (milliseconds % (60 * 1000)) / 1000;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Example: 65,000 ms gives "1:05". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}

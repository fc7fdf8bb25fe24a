/*
 * Formats epoch milliseconds as an RFC 3339 style date-time in the default time zone, with
 * optional milliseconds and the zone offset in effect at that instant. Long.MAX_VALUE and negative
 * times print fixed end-of-range dates instead of calendar fields. All three cases still get the
 * offset appended.
 */
package com.ralrelix.logging.capture;

import java.util.Calendar;
import java.util.TimeZone;

public class Rfc3339DateTime {

    public static String format(long time, boolean millis) {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        StringBuilder buf = new StringBuilder();
        if (time == Long.MAX_VALUE) {
            appendMaxDateTime(buf, millis);
        } else if (time < 0) {
            appendMinDateTime(buf, millis);
        } else {
            appendDateTime(buf, calendar, millis);
        }
        appendZoneOffsetAt(buf, time, timeZone);
        return buf.toString();
    }

    protected static void appendMinDateTime(StringBuilder buf, boolean millis) {
        buf.append("0000-01-01t00:00:00");
        if (millis) {
            buf.append(".000");
        }       
    }

    protected static void appendZoneOffsetAt(StringBuilder buf, long time, TimeZone timeZone) {
        // Takes the offset at the given instant, so daylight saving time is reflected for that
        // date.
        int offsetAt = timeZone.getOffset(time);
        appendZoneOffset(buf, offsetAt);
    }

    private static void appendZoneOffset(StringBuilder buf, int offsetAt) {
        if (offsetAt < 0) {
            buf.append('-');
            offsetAt = -offsetAt;
        } else {
            buf.append('+');
        }
        // Converts milliseconds to whole minutes and then splits them into hours and minutes:
        // 19800000 ms is 330 minutes, written +05:30, and -18000000 ms gives -05:00.
        int minutes = offsetAt / 1000 / 60;
        appendPadded(buf, minutes / 60, 2);
        buf.append(':');
        appendPadded(buf, minutes % 60, 2);
    }

    protected static void appendDateTime(StringBuilder buf, Calendar calendar, boolean millis) {
        appendPadded(buf, calendar.get(Calendar.YEAR), 4);
        buf.append('-');
        // Calendar months start at 0, so January is written as 01.
        appendPadded(buf, calendar.get(Calendar.MONTH) + 1, 2);
        buf.append('-');
        appendPadded(buf, calendar.get(Calendar.DAY_OF_MONTH), 2);
        buf.append('t');
        appendPadded(buf, calendar.get(Calendar.HOUR_OF_DAY), 2);
        buf.append(':');
        appendPadded(buf, calendar.get(Calendar.MINUTE), 2);
        buf.append(':');
        appendPadded(buf, calendar.get(Calendar.SECOND), 2);
        if (millis) {
            buf.append('.');
            appendPadded(buf, calendar.get(Calendar.MILLISECOND), 3);
        }
    }

    protected static void appendMaxDateTime(StringBuilder buf, boolean millis) {
        buf.append("9999-12-31t23:59:59");
        if (millis) {
            buf.append(".999");
        }
    }

    /**
     * Left-pads with zeros cut from a four-zero string, so len must be at most 4. A value wider
     * than len prints len dashes: 7 with len 2 gives "07", and 12345 with len 4 gives "----".
     */
    protected static void appendPadded(StringBuilder buf, int value, int len) {
        String text = Integer.toString(value);
        if (text.length() > len) {
            buf.append("------------".substring(0, len));
        } else {
            buf.append("0000".substring(0, len - text.length()));
            buf.append(text);
        }
    }

}

package com.ralrelix.logging.capture;

import java.util.Calendar;
import java.util.TimeZone;

public class Rfc3339DateTime {

    /**
     * Uses the default time zone, a lowercase 't' separator and a ±hh:mm offset, e.g. time 0 in
     * UTC gives "1970-01-01t00:00:00.000+00:00".
     */
    public static String format(long time, boolean millis) {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        StringBuilder time0 = new StringBuilder();
        // Long.MAX_VALUE and negative times print fixed limit date-times instead of calendar
        // fields. The offset is still taken at the given time.
        if (time == Long.MAX_VALUE) {
            appendMaxDateTime(time0, millis);
        } else if (time < 0) {
            appendMinDateTime(time0, millis);
        } else {
            appendDateTime(time0, calendar, millis);
        }
        appendZoneOffsetAt(time0, time, timeZone);
        return time0.toString();
    }

    protected static void appendMinDateTime(StringBuilder time0, boolean millis) {
        time0.append("0000-01-01t00:00:00");
        if (millis) {
            time0.append(".000");
        }       
    }

    protected static void appendZoneOffsetAt(StringBuilder time0, long time, TimeZone timeZone) {
        int offsetAt = timeZone.getOffset(time);
        appendZoneOffset(time0, offsetAt);
    }

    private static void appendZoneOffset(StringBuilder time0, int offsetAt) {
        if (offsetAt < 0) {
            time0.append('-');
            offsetAt = -offsetAt;
        } else {
            time0.append('+');
        }
        // Offsets are whole minutes, e.g. -19800000 ms becomes 330 minutes after the sign is
        // flipped, which prints "-05:30".
        int minutes = offsetAt / 1000 / 60;
        appendPadded(time0, minutes / 60, 2);
        time0.append(':');
        appendPadded(time0, minutes % 60, 2);
    }

    protected static void appendDateTime(StringBuilder time0, Calendar calendar, boolean millis) {
        appendPadded(time0, calendar.get(Calendar.YEAR), 4);
        time0.append('-');
        appendPadded(time0, calendar.get(Calendar.MONTH) + 1, 2);
        time0.append('-');
        appendPadded(time0, calendar.get(Calendar.DAY_OF_MONTH), 2);
        time0.append('t');
        appendPadded(time0, calendar.get(Calendar.HOUR_OF_DAY), 2);
        time0.append(':');
        appendPadded(time0, calendar.get(Calendar.MINUTE), 2);
        time0.append(':');
        appendPadded(time0, calendar.get(Calendar.SECOND), 2);
        if (millis) {
            time0.append('.');
            appendPadded(time0, calendar.get(Calendar.MILLISECOND), 3);
        }
    }

    protected static void appendMaxDateTime(StringBuilder time0, boolean millis) {
        time0.append("9999-12-31t23:59:59");
        if (millis) {
            time0.append(".999");
        }
    }

    /**
     * Zero-pads to len; a value wider than len prints as len dashes, e.g. (7,2) gives "07" and
     * (12345,4) gives "----". At most four zeros are available for padding.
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

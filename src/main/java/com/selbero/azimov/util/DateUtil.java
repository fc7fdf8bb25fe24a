package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Simple DateUtil class to make date operations simple
 *
 */
public class DateUtil {

    // utility to wrap date builder on top of a date to make it clearer when referencing
    // a date that was parsed from a UTC time. The helps distinguish the different manipulations
    // one may need to do on the date as well as easily getting the time as UTC or an ISO8601
    public static class DateBuilder {

        // internal date
        private Date date;

        // start new date builder
        private DateBuilder(Date date) {
            // The wrapped date can be null when parsing failed. The to… methods then return null.
            this.date = date;
        }

        // get date builder from provided java date
        public static DateBuilder of(Date date) {
            return new DateBuilder(date);
        }

        // parse the UTC using the builder
        public static DateBuilder fromUtc(String utc) {
            return new DateBuilder(DateUtil.parseUtcDateTime(utc));
        }

        // get date builder as now
        public static DateBuilder now() {
            return DateBuilder.of(DateUtil.now());
        }

        // parse from Iso8601
        public static DateBuilder fromIso8601(String iso8601) {
            return new DateBuilder(DateUtil.parseIso8601(iso8601));
        }

        // get the date as a UTC String
        public String toSqlDateTime() {
            return DateUtil.formatUtcDateTime(date);
        }

        // get the date as an Iso8601 String
        public String toIso8601() {
            return DateUtil.toIso8601String(date);
        }

        // get actual date from builder
        public Date getDate() {
            return date;
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, hence one instance per thread. Locale.US keeps ASCII
     * digits. The 'Z' is a literal, so a string with any other offset fails to parse.
     */
    private static final ThreadLocal<SimpleDateFormat> isoFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            isoFormat.setTimeZone(getUtcTimeZone());
            return isoFormat;
        }
    };

    // thread safe SimpleDateFormat for Event list zone name
    private static final ThreadLocal<SimpleDateFormat> zoneNameFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            // The zone is fixed when each thread's instance is created, so a later default-zone
            // change is not reflected.
            return new SimpleDateFormat("z"); // z uses default time zone
        }
    };

    // zone name in the configured time zone
    private static final ThreadLocal<SimpleDateFormat> configuredZoneNameFormat = new ThreadLocal<SimpleDateFormat>() {

        // Re-applies the configured zone on every get, so a changed configuration is picked up on
        // the next call.
        @Override
        public SimpleDateFormat get() {
            SimpleDateFormat sdf = super.get();
            sdf.setTimeZone(getConfiguredTimeZone());
            return sdf;
        }

        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("z");
        }
    };

    public static TimeZone defaultTimeZone;
    public static Integer defaultRawOffset;
    private static String cachedZoneId;
    private static TimeZone cachedTimeZone;
    public static Integer cachedRawOffset;

    private static final ThreadLocal<SimpleDateFormat> utcDateTimeFormat = new ThreadLocal<SimpleDateFormat>() {

        protected SimpleDateFormat initialValue() {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            // Default time zone is UTC
            dateTimeFormat.setTimeZone(getUtcTimeZone());
            return dateTimeFormat;
        }
    };

    public static int getConfiguredValue() {
        return CONFIG.scheduleHourDayStart();
    }

    /**
     * Is provided date same day
     * @param dateOne first date
     * @param dateTwo second date
     *
     * @return true if same day
     */
    public static boolean isSameDay(Date dateOne, Date dateTwo) {
        Calendar calNow = Calendar.getInstance();
        Calendar calMeeting = Calendar.getInstance();
        calNow.setTime(dateOne);
        calMeeting.setTime(dateTwo);
        // Compares calendar days in the device default zone. Null dates throw.
        return (calNow.get(Calendar.YEAR) == calMeeting.get(Calendar.YEAR) && calNow.get(Calendar.DAY_OF_YEAR) == calMeeting.get(Calendar.DAY_OF_YEAR));
    }

    // get concrete now
    public static Date now() {
        return new Date();
    }

    public static long toSeconds(long miliseconds) {
        // These divisions truncate toward zero. hourOfDay(90_000_000) is 25 hours, then 25 % 24 =
        // 1. Negative inputs give negative remainders.
        return miliseconds / 1000;
    }

    public static long toMinutes(long miliseconds) {
        return miliseconds / 60000;
    }

    public static long toHours(long miliseconds) {
        return miliseconds / 3600000;
    }

    public static long secondOfMinute(long miliseconds) {
        return toSeconds(miliseconds) % 60;
    }

    public static long minuteOfHour(long miliseconds) {
        return toMinutes(miliseconds) % 60;
    }

    public static long hourOfDay(long miliseconds) {
        return toHours(miliseconds) % 24;
    }

    public static long toDays(long miliseconds) {
        return miliseconds / 86400000;
    }

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static TimeZone getDefaultTimeZone() {
        // Cached until reset(), so a device zone change is not seen before then.
        if (defaultTimeZone == null) defaultTimeZone = TimeZone.getDefault();
        return defaultTimeZone;
    }

    public static TimeZone getConfiguredTimeZone() {
        String zoneId = CONFIG.defaultTimezone();
        // An empty configured id means UTC. Per java.util.TimeZone, an unrecognised id yields GMT.
        if (TextUtils.isEmpty(zoneId)) zoneId = "UTC";
        if (cachedTimeZone != null && cachedZoneId != null && zoneId.equals(cachedZoneId)) {
            return cachedTimeZone;
        }
        cachedZoneId = zoneId;
        cachedTimeZone = TimeZone.getTimeZone(zoneId);
        return cachedTimeZone;
    }

    public static int getCachedRawOffset() {
        // Raw offset ignores daylight saving. It is cached separately from the zone and only
        // cleared by reset(), even if the configured id changes.
        if (cachedRawOffset == null) cachedRawOffset = getConfiguredTimeZone().getRawOffset();
        return cachedRawOffset;
    }

    public static int getDefaultRawOffset() {
        if (defaultRawOffset == null) defaultRawOffset = getDefaultTimeZone().getRawOffset();
        return defaultRawOffset;
    }

    /**
     * Reset the cached time zone data
     */
    public static void reset() {
        defaultTimeZone = null;
        defaultRawOffset = null;
        cachedTimeZone = null;
        cachedZoneId = null;
        cachedRawOffset = null;

        // Repopulates the caches right away, so later reads use the fresh zones.
        getDefaultRawOffset();
        getCachedRawOffset();
    }

    public static String getCurrentZoneName() {
        return zoneNameFormat.get().format(new java.util.Date());
    }

    public static String getConfiguredZoneName() {
        return configuredZoneNameFormat.get().format(new java.util.Date());
    }

    /**
     * This method will return the locally formatted dateTime for app usage
     *
     * @param dateTime date to format
     * @return formatted date in the configured time zone
     */
    public static String formatDateTime(Date dateTime) {
        // The pattern is read from configuration on every call.
        SimpleDateFormat dayFormat = new SimpleDateFormat(CONFIG.favoritesEventsDayHeader());
        dayFormat.setTimeZone(DateUtil.getConfiguredTimeZone());
        return dayFormat.format(dateTime);
    }

    public static SimpleDateFormat createEventDateFormat(Context context, TimeZone timezone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.event_list_date_format));
        dateFormat.setTimeZone(timezone);
        return dateFormat;
    }

    public static SimpleDateFormat createDateTimeFormat(TimeZone timezone) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(Controller.getAppContext()
                .getString(R.string.event_list_datetime_format));
        dateTimeFormat.setTimeZone(timezone);
        return dateTimeFormat;
    }

    public static SimpleDateFormat createEventDayFormat(TimeZone timezone) {
        SimpleDateFormat dayFormat = new SimpleDateFormat(Controller.getAppContext()
                .getString(R.string.event_list_day_format));
        dayFormat.setTimeZone(timezone);
        return dayFormat;
    }

    public static SimpleDateFormat createEventTimeFormat(TimeZone timezone) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                Controller.getAppContext().getString(R.string.event_list_time_format));
        timeFormat.setTimeZone(timezone);
        return timeFormat;
    }
    /**
     * method will ALWAYS convert the provided Date -> UTC and format correctly
     *
     * @param date date to format
     * @param format pattern to format with
     * @return formatted date, or null on error
     */
    public static String getDateStringFromDateTime(Date date, String format) {
        SimpleDateFormat dateFormat = null;
        String dateFormatted = null;
        try {
            dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setTimeZone(getUtcTimeZone());
            dateFormatted = dateFormat.format(date);
        } catch (Throwable e) {
            Log.verbose("DateUtil", "getDateStringFromDateTime( " + (date == null ? "NULL"
                    : date) + " )", e);
        }

        return dateFormatted;
    }

    /**
     * convert date according to a defined format, returns an empty string if there is any error.
     *
     * @param date date string to convert
     * @return converted date string
     */
    public static String convertDateFormat(String date, final SimpleDateFormat formatIn, final SimpleDateFormat formatOut) {
        String result = "";

        if (date != null && formatIn != null && formatOut != null) {
            try {
                // Any null argument or a parse failure gives "".
                result = formatOut.format(formatIn.parse(date));
            } catch (ParseException e) {
                Log.info("DateUtil", "convertFormat", e);
            }
        }
        return result;
    }

    /**
     * This method will always convert the provided to UTC
     *
     * @param date date to format
     * @return formatted UTC date time, or null for a null date
     */
    public static String formatUtcDateTime(Date date) {
        return date == null ? null : utcDateTimeFormat.get().format(date);
    }

    /**
     * convert date to ISO 8601 compliant date time string
     */
    public static String toIso8601String(Date date) {
        // Same pattern as isoFormat, but built per call through the UTC formatter.
        return getDateStringFromDateTime(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * Format the Date as a local datetime string
     *
     * @param date date to format
     * @return formatted date, or null for a null date
     */
    @Deprecated
    public static String formatLocalDateTime(Date date) {
        // Uses the device default zone, unlike formatUtcDateTime.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(date);
    }

    /**
     * Format Date to a string in String format. Includes the date if diff from starting date. i.e. "CDT Day, Date Time"
     *
     * @param date date to format
     * @param refTz is the ref tz
     * @param compareTz is the compare tz
     *
     * @return a string in datetime format. includes date if different from current
     */
    public static String formatDifferentDay(Date date, TimeZone refTz, TimeZone compareTz) {
        // Check event date, if different days adjust display!
        String refDateFormatted = DateUtil.createEventDayFormat(refTz).format(date);
        String compareDateFormatted = DateUtil.createEventDayFormat(compareTz).format(date);
        // Gives "" when both zones fall on the same day. Otherwise it gives the compareTz day plus
        // a trailing space, e.g. a late-evening time in refTz that is already the next day in
        // compareTz.
        return refDateFormatted.equals(compareDateFormatted) ? "" : compareDateFormatted + " ";
    }

    /**
     * method will parse the provided date time in the provided timezone
     *
     * @param dateTime date time string
     * @param tz time zone the string is in
     *
     * @return parsed date, or null on error
     */
    public static Date parseDateTime(String dateTime, TimeZone tz) {
        Date date = null;
        try {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateTimeFormat.setTimeZone(tz);
            // The string is read as wall time in tz. Null is returned on failure.
            date = dateTimeFormat.parse(dateTime);
        } catch (Throwable e) {
            Log.verbose("DateUtil", "datetime_from_utc( " + (dateTime == null ? "NULL" : dateTime)
                    + " )", e);
        }
        return date;
    }


    /**
     * Method will return a Date from ISO8601, this is always UTC based but this is the kind of idiom that is used to send UTC parseable strings
     * @param iso8601 ISO 8601 date time string
     * @return parsed date, or null on error
     */
    public static Date parseIso8601(String iso8601) {
        Date date = null;
        try {
            SimpleDateFormat dateTimeFormat = isoFormat.get();
            date = dateTimeFormat.parse(iso8601);
        } catch (Throwable e) {
            Log.verbose("DateUtil", "datetimeFromIso8601( " + (iso8601 == null ? "NULL" : iso8601) + " )", e);
        }
        return date;
    }

    /**
     * method will ALWAYS treat the provided date as UTC
     *
     * @param dateTime UTC date time string
     * @return parsed date, or null on error
     */
    public static Date parseUtcDateTime(String dateTime) {
        Date date = null;
        try {
            date = utcDateTimeFormat.get().parse(dateTime);
        } catch (Throwable e) {
            Log.verbose("DateUtil", ".datetime_from_utc( " + (dateTime == null ? "NULL" : dateTime)
                    + " )", e);
        }
        return date;
    }

    /**
     * @return true if application is running in 24 hour mode
     */
    public static boolean is24HourFormat(Context context) {
        // The configuration flag overrides the device's 12/24-hour setting.
        return CONFIG.forceTime24Hours() || DateFormat.is24HourFormat(context);
    }
}

/*
 * Describes a time relative to a reference time, either as a signed count of minutes, hours or
 * days or as the NOW case. When the gap reaches the cutoff interval, it falls back to the absolute
 * formatter. format takes the difference, findInterval picks the unit, countUnits divides by it,
 * and formatRelative picks the plural string and adds the in or ago string. Instances come from
 * Builder.
 */
package com.selbero.azimov.builders;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ArrayUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RelativeDateFormatter {
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private DateInterval[] intervals;
    /**
     * Must be set through the Builder, since findInterval reads its length on every call and a
     * null cutoff throws. With NOW (0) or TIMESTAMP (-1), every time is formatted absolutely.
     */
    private DateInterval cutoffInterval;

    private long referenceTime = 0;

    public enum DateInterval {

        NOW(0, R.plurals.just_now),
        MINUTES(60 * 1000, R.plurals.minutes),
        HOURS(60 * 60 * 1000, R.plurals.hours),
        DAYS(24 * 60 * 60 * 1000, R.plurals.days),
        /**
         * Sentinel for the absolute fallback; its -1 plural id is never looked up because format
         * returns before reaching formatRelative.
         */
        TIMESTAMP(-1L, -1);

        private final long timeInMillis;
        private final int pluralString;

        DateInterval(long timeInMillis, int stringRes) {
            this.timeInMillis = timeInMillis;
            this.pluralString = stringRes;
        }
    }

    RelativeDateFormatter(Builder builder) {
        this.intervals = builder.intervals;
        this.cutoffInterval = builder.interval;
        if (builder.formatter != null)
            this.formatter = builder.formatter;
        this.referenceTime = builder.referenceTime;

        if (this.intervals == null)
            this.intervals = DateInterval.values();
    }

    /**
     * Works on the magnitude of the difference and returns the largest unit whose whole count
     * exceeds one. Example: 150,000 ms against a DAYS cutoff gives 2 minutes, so MINUTES is kept,
     * then 0 hours, so MINUTES is returned; 119,999 ms gives 1 minute and stays NOW.
     */
    private DateInterval findInterval(long comparisonTimeMillis) {
        if (comparisonTimeMillis < 0)
            comparisonTimeMillis = -comparisonTimeMillis;

        if (comparisonTimeMillis >= this.cutoffInterval.timeInMillis)
            return DateInterval.TIMESTAMP;

        DateInterval result = DateInterval.NOW;
        DateInterval[] intervalsWithoutTimestamp;

        // A zero difference walks the list reversed; DAYS then gives a quotient of 0 at once, so
        // the result is NOW.
        if (comparisonTimeMillis > 0)
            intervalsWithoutTimestamp = this.intervals;
        else {
            DateInterval[] reversedIntervals = this.intervals.clone();

            ArrayUtil.reverse(reversedIntervals);

            intervalsWithoutTimestamp = reversedIntervals;
        }

        for (DateInterval interval : intervalsWithoutTimestamp) {
            if (interval == DateInterval.NOW || interval == DateInterval.TIMESTAMP)
                continue;

            // whole units only: the quotient is truncated before the comparison
            if (comparisonTimeMillis / interval.timeInMillis <= 1.0F)
                return result;

            result = interval;
        }

        return result;
    }

    public String format(long timeMillis) {
        // A time earlier than the reference gives a negative difference, whose negative count
        // later takes the R.string.in prefix; later times take the R.string.ago suffix.
        long comparisonTime = timeMillis - this.referenceTime;

        DateInterval interval = this.findInterval(comparisonTime);
        if (interval == DateInterval.TIMESTAMP)
            return this.formatAbsolute();

        int unitCount = (int) this.countUnits(comparisonTime, interval);

        return this.formatRelative(unitCount, interval);
    }

    private String formatAbsolute() {
        return this.formatter.format(new Date(this.referenceTime));
    }

    private String formatRelative(int units, DateInterval interval) {
        // The signed count picks the plural form, while its absolute value fills the placeholder;
        // NOW gets no prefix or suffix, and its count is always 0.
        String unitString = Controller.getInstance().getResources().getQuantityString(interval.pluralString, units, (units < 0) ? -units : units);
        if (interval != DateInterval.NOW) {
            if (units < 0) {
                unitString = Controller.getInstance().getString(R.string.in) + " " + unitString;
            } else {
                unitString = unitString + " " + Controller.getInstance().getString(R.string.ago);
            }
        }
        return unitString;
    }

    private long countUnits(long comparisonTimeMillis, DateInterval interval) {
        if (interval == null)
            return -1;

        if (interval == DateInterval.NOW)
            return 0;

        return comparisonTimeMillis / interval.timeInMillis;
    }

    public static class Builder {
        private DateInterval[] intervals;
        private DateInterval interval;
        private DateFormat formatter;
        private long referenceTime;

        public Builder setCutoffInterval(DateInterval interval) {
            this.interval = interval;
            return this;
        }

        public Builder setFormatter(DateFormat formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setReferenceTime(long referenceTime) {
            this.referenceTime = referenceTime;
            return this;
        }

        public RelativeDateFormatter build() {
            return new RelativeDateFormatter(this);
        }
    }
}

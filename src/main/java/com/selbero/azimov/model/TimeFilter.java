package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.DateUtil;

/**
 * Used for storing time filter information.
 */
public class TimeFilter {

    /**
     * The name of the shared preference used to store time filter information.
     */
    private static final String PREF_NAME_START_TIME = "com.selbero.azimov.model.TimeFilter.PREF_NAME_START_TIME";

    /**
     * Both times are stored in the default preferences under these keys.
     */
    private static final String PREF_NAME_END_TIME = "com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME";

    /**
     * Set the end time for this filter
     */
    public static void setEndTime(Context context, int value) {

        Prefs.getDefault().putInt(PREF_NAME_END_TIME, value);

    }

    /**
     * Set the start time for this filter
     */
    public static void setStartTime(Context context, int value) {

        Prefs.getDefault().putInt(PREF_NAME_START_TIME, value);

    }

    /**
     * Get the end time for this filter
     */
    public static int getEndTime(Context context) {

        // An unset value falls back to a default computed at read time, so it follows the current
        // configured value.
        return Prefs.getDefault().getInt(PREF_NAME_END_TIME, defaultEndTime(context));

    }

    /**
     * Get the start time for this filter
     */
    public static int getStartTime(Context context) {

        return Prefs.getDefault().getInt(PREF_NAME_START_TIME, defaultStartTime(context));

    }

    /**
     * Get the current hour at this moment
     */
    public static int currentHour(Context context) {

        return DateUtil.getConfiguredValue();

    }

    /**
     * The default end time for the filter based on current time
     */
    public static int defaultEndTime(Context context) {

        // The default end is the hour before the start, so the window spans a full day. A start of
        // 9 gives 8, and a start of 0 gives 23.
        return (DateUtil.getConfiguredValue() + 23) % 24;

    }

    /**
     * Default start time for this filter based on current time.
     */
    public static int defaultStartTime(Context context) {

        return DateUtil.getConfiguredValue();

    }

}

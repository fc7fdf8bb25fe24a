package com.pritelor.core.util;

import android.location.Location;

/**
 * Util functions for {@link Location}
 */
public final class LocationUtil {

    private static final String TAG = "eb.LocationUtil";

    /**
     * Tries to parse a {@link Location} object based on latitude and longitude string values.
     *
     * @return the parsed location, or null if a value is missing or cannot be parsed.
     */
    public static Location parseLocation(String latitude, String longitude) {
        // Passes no accuracy, so the returned location has no accuracy set.
        return parseLocationWithAccuracy(latitude, longitude, null);
    }

    /**
     * Tries to parse a {@link Location} object based on latitude, longitude and accuracy string values.
     *
     * @return the parsed location, or null if a value is missing or cannot be parsed.
     */
    public static Location parseLocationWithAccuracy(String latitude, String longitude, String accuracy) {
        // Either coordinate being null gives null. Accuracy is optional and only set when given.
        if (latitude != null && longitude != null) {
            try {
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(latitude));
                location.setLongitude(Double.parseDouble(longitude));
                if (accuracy != null) {
                    location.setAccuracy(Float.parseFloat(accuracy));
                }
                return location;
            } catch (NumberFormatException e) {
                Log.logMessageAndThrowable(TAG, Log.getCallerMethodName(), e);
            }
        }
        return null;
    }
}

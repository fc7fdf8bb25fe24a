package com.dorralio.locationtracker;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Persists the current location request type in the default shared preferences.
 */
public class LocationRequestHelper {

    /**
     * Returns the stored requesting type, or {@link RequestingType#DEAD} if none is stored.
     *
     * @param context The {@link Context}.
     */
    public static RequestingType getRequestingType(Context context) {
        // The stored int is mapped back through RequestingType.from; DEAD's value is the default
        // only when nothing has been stored yet.
        return RequestingType.from(PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_LOCATION_UPDATES_REQUESTED, RequestingType.DEAD.getValue()));
    }

    /**
     * Sets the location request preference.
     *
     * @param context The {@link Context}.
     * @param requestingType The requesting type to store.
     */
    static void setRequestingType(Context context, RequestingType requestingType) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // straight after this sees the new type.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(KEY_LOCATION_UPDATES_REQUESTED, requestingType.getValue())
                .apply();
    }

    static final String KEY_LOCATION_UPDATES_REQUESTED = "location-updates-requested";
}

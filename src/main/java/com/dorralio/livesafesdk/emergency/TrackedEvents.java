/*
 * Holds a map of integer keys to integer values that round-trips through a JSON string for
 * preferences, using Gson in both directions. LocationWebService sends the keys as event ids.
 */
package com.dorralio.livesafesdk.emergency;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TrackedEvents extends HashMap<Integer, Integer> {

    public static TrackedEvents fromPrefString(String prefsString) {
        // Null or empty strings give an empty map instead of reaching Gson.
        if (TextUtils.isEmpty(prefsString)) {
            return new TrackedEvents();
        } else {
            return new Gson().fromJson(prefsString, TrackedEvents.class);
        }
    }

    public String toPrefString() {
        return new Gson().toJson(this);
    }

    /**
     * Scans the values, not the keys: for {7→2} this returns true for 2 and false for 7.
     */
    public boolean trackingTipType(int type) {
        for (Map.Entry<Integer, Integer> entry : entrySet())
            if (entry.getValue().intValue() == type)
                return true;
        return false;
    }

}

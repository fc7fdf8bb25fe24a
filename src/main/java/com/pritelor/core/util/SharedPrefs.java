/*
 * Wraps one private SharedPreferences file named by the session id, offering boolean and long
 * reads with defaults and single-value writes.
 */
package com.pritelor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Convenience class for accessing shared preferences.
 */
public final class SharedPrefs {

    private final SharedPreferences prefs;

    public SharedPrefs(Context context, String sessionId) {
        prefs = context.getSharedPreferences(sessionId, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value but the method returns no success result.
        editor.apply();
    }

    public long getLong(final String key, final long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(final String key, final long value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

}

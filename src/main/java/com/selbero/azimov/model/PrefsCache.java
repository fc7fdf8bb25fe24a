/*
 * Keeps computed values in one app-wide SharedPreferences file named "prefsCache", so they survive
 * restarts until clear() is called. getBooleanCached and getIntCached check whether a key is
 * stored; they either return the stored value or run the supplied computation and store its
 * result. The other methods read and write the file directly. The instance is created lazily on
 * first use and needs the application context from Controller by then.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.listeners.BooleanRunnable;

/**
 * A caching version of the prefs.
 */
public final class PrefsCache {

    /**
     * Created lazily by getInstance and reused by the static cached getters for the rest of the
     * process.
     */
    private static PrefsCache instance;

    public static PrefsCache getInstance() {
        if (instance == null) {
            instance = new PrefsCache();
        }
        return instance;
    }

    /**
     * The shared prefs.
     */
    private final SharedPreferences prefs;

    /**
     * Create an instance
     */
    private PrefsCache() {
        final Context context = Controller.getAppContext();
        this.prefs = context.getSharedPreferences("prefsCache", Context.MODE_PRIVATE);
    }

    /**
     * Clear the cache
     */
    public synchronized void clear() {
        // Empties the whole file through apply, so every key is computed again by the next
        // getBooleanCached or getIntCached call.
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();
        editor.apply();
    }

    public final synchronized void setString(final String key, final String value) {
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putString(key, value);
        prefContent.apply();
    }

    public final synchronized boolean contains(final String key) {
        return prefs.contains(key);
    }

    public final synchronized String getString(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public final synchronized boolean getBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static boolean getBooleanCached(final String key, final BooleanRunnable booleanRunnable) {
        final PrefsCache prefs = getInstance();
        boolean result;

        // Presence of the key, not its value, decides the branch. A stored false is returned as it
        // is, the runnable runs only when the key is missing, and the false default is never used.
        if (prefs.contains(key)) {
            result = prefs.prefs.getBoolean(key, false);
        } else {
            // The computed value is written back, so a second call with the same key returns it
            // without running the runnable again.
            result = booleanRunnable.run();
            prefs.setBoolean(key, result);
        }
        return result;
    }

    public final synchronized void setBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putBoolean(key, value);
        prefContent.apply();
    }

    public final synchronized void setInt(final String key, final int value) {
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putInt(key, value);
        prefContent.apply();
    }

    public static int getIntCached(final String key, final IntRunnable intRunnable) {
        final PrefsCache prefs = getInstance();
        int result;

        // Works like getBooleanCached, so a stored 0 counts as cached. Keys share one namespace
        // with the boolean ones, and reading a boolean-stored key here makes getInt throw
        // ClassCastException.
        if (prefs.contains(key)) {
            result = prefs.prefs.getInt(key, 0);
        } else {
            result = intRunnable.run();
            prefs.setInt(key, result);
        }
        return result;
    }

    public final synchronized void setLong(final String key, final long value) {
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putLong(key, value);
        prefContent.apply();
    }

    public final synchronized int getInt(final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public final synchronized long getLong(final String key, final long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public final synchronized float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public final synchronized void setFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public final synchronized double getDouble(String key, double defaultValue) {
        return prefs.getFloat(key, (float) defaultValue);
    }

    public final synchronized void setDouble(String key, double value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Narrowed to float as in Prefs, so getDouble returns only float precision.
        editor.putFloat(key, (float) value);
        editor.apply();
    }


    /**
     * Describes the interface for computing an integer.
     */
    public static interface IntRunnable {

        /**
         * Compute the integer to cache
         *
         * @return the cached value
         */
        int run();
    }

}

/*
 * Holds one app-wide SharedPreferences file, "prefsGlobal", that is not tied to a database or
 * user, behind a lazily created singleton. Prefs.getInstance reads the "Sync_username" entry from
 * here to pick each per-user file, so values stored here change which file Prefs resolves. Reads
 * and writes go straight to the underlying SharedPreferences, and writes are applied
 * asynchronously.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;

import java.util.Map;
import java.util.Set;

/**
 * Global (shared between all events, users, info) pref store
 */
public class PrefsGlobal implements Preference {

    /**
     * The instance
     */
    private static PrefsGlobal instance;

    /**
     * Get the instance
     */
    public synchronized static PrefsGlobal getInstance() {
        if (instance == null) {
            instance = new PrefsGlobal();
        }
        return instance;
    }

    public synchronized static void reset() {
        // Drops only the wrapper; the file keeps its values, and the next getInstance reads them
        // again through a new wrapper.
        instance = null;
    }

    /**
     * The prefs global instance
     */
    private final SharedPreferences prefs;

    /**
     * Creates and instance
     */
    private PrefsGlobal() {
        // Uses the application context from Controller, so the first getInstance call has to
        // happen once Controller can supply it.
        this.prefs = Controller.getAppContext().getSharedPreferences("prefsGlobal", Context.MODE_PRIVATE);
    }

    @Override
    public final synchronized boolean contains(final String key) {
        return prefs.contains(key);
    }

    @Override
    public synchronized SharedPreferences getSharedPrefs() {
        return prefs;
    }

    public void clear() {
        // Removes every entry, including "Sync_username", so later Prefs.getInstance calls resolve
        // file names without a username. The removal shows in memory at once and reaches disk in
        // the background.
        prefs.edit().clear().apply();
    }

    @Override
    public final synchronized void putString(final String key, final String value) {
        SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putString(key, value);
        // apply makes the value visible to the next read on this instance straight away, while the
        // disk write finishes later.
        prefContent.apply();
    }

    @Override
    public final synchronized String getString(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public final synchronized boolean getBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public final synchronized int getInt(final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public final synchronized long getLong(final String key, final long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public final synchronized void putBoolean(final String key, final boolean value) {
        SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putBoolean(key, value);
        prefContent.apply();
    }

    @Override
    public final synchronized void remove(String key) {
        SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.remove(key);
        prefContent.apply();
    }

    @Override
    public final synchronized void putInt(final String key, final int value) {
        SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putInt(key, value);
        prefContent.apply();
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return prefs.getStringSet(key, defaultValues);
    }

    @Override
    public final synchronized void putLong(final String key, final long value) {
        SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putLong(key, value);
        prefContent.apply();
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor prefContent = prefs.edit();

        prefContent.putStringSet(key, value);
        prefContent.apply();
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }


}

/*
 * Wraps Android SharedPreferences in per-database, per-user preference files and keeps one wrapper
 * per resolved file name in a static map. getInstance builds the file name from the given name or
 * the current database name, then appends the username stored in the global prefs. When a
 * username-qualified file is first opened, values from an already cached username-less file are
 * copied into it and the old file is cleared. All other methods read or write the single
 * SharedPreferences that each wrapper holds, and writes go through apply.
 */
package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Azimov-friendly wrapper of SharedPreferences.
 */
public final class Prefs implements Preference {

    /**
     * Cache of the prefs mapped off preference name.
     */
    private static HashMap<String, Prefs> instances = new HashMap<>();

    /**
     * The instance.
     */
    private final SharedPreferences prefs;

    /**
     * Create an instance.
     *
     * @param c    the context.
     * @param name the pref table name
     */
    private Prefs(final Context c, final String name) {
        // MODE_PRIVATE limits the file to this app; each wrapper keeps this one handle for its
        // whole life.
        this.prefs = c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Get an instance of prefs with the given name.
     *
     * @param c    the context.
     * @param name the name.
     * @return an instance prefs off the name.
     */
    public synchronized static Prefs getInstance(final Context c, final String name) {
        String defaultName = "prefs";

        // Default to
        // 1. A prefs named as the DB name.
        // 2. Fallback to just "prefs"
        String prefName = defaultName;
        // An empty or null name falls back to the database name, and if that is also empty the
        // file is just "prefs"; for example, name "events" gives "prefs.events".
        if (!TextUtils.isEmpty(name)) {
            prefName += "." + name;
        } else if (!TextUtils.isEmpty(Model.getDbName())) {
            prefName += "." + Model.getDbName();
        }

        // Add the username to the preferences
        final PrefsGlobal p = PrefsGlobal.getInstance();
        // The username comes from the global store, so the same name resolves to a different file
        // for each signed-in user. An empty username leaves prefName and prefNameWithUsername
        // equal, which later makes migrate do nothing.
        final String username = p.getString("Sync_username", "");
        String prefNameWithUsername = prefName;
        if (!TextUtils.isEmpty(username)) {
            prefNameWithUsername += "." + username;
        }

        // Regex supported characters
        prefName = prefName.replaceAll("[^a-zA-Z0-9.-]", "_");
        prefNameWithUsername = prefNameWithUsername.replaceAll("[^a-zA-Z0-9.-]", "_");

        // Attempt to find the preferences
        Prefs prefs = instances.get(prefNameWithUsername);
        if (prefs == null) {
            prefs = new Prefs(c, prefNameWithUsername);

            // Migrate the values of the preferences without the username.
            final boolean migrated = migrate(prefs, prefName, prefNameWithUsername);
            if (migrated) {
                Prefs oldPrefs = instances.get(prefName);
                if (oldPrefs != null) {
                    instances.remove(prefName);
                    // After its values are copied, the old file is emptied and dropped from the
                    // cache, so a later call without a username gets a new wrapper over an empty
                    // file instead of the copied values.
                    oldPrefs.prefs.edit().clear().apply();
                }
            }
            instances.put(prefNameWithUsername, prefs);


        }

        return prefs;
    }

    /**
     * commit writes each file synchronously before returning, which the lint suppression permits.
     * Only wrappers in the cache are cleared, so files not opened since the last reset keep their
     * data.
     */
    @SuppressLint("ApplySharedPref")
    public static synchronized void clearAll() {
        for (Prefs prefs : instances.values()) {
            prefs.prefs.edit().clear().commit();
        }
    }

    /**
     * Get the default instance of Prefs.
     */
    public synchronized static Prefs getDefault() {
        final Context c = Controller.getAppContext();
        return Prefs.getInstance(c, Model.getDbName());
    }

    public synchronized static void reset() {
        // Only forgets the cached wrappers; stored values stay on disk. Later getInstance calls
        // create new wrappers, and migration then has no cached old file to copy from.
        instances = new HashMap<String, Prefs>();
    }


    @Override
    public synchronized SharedPreferences getSharedPrefs() {
        return prefs;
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

    public final synchronized void setFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * The double is narrowed to a float and stored as a float entry, so only float precision
     * survives: 0.1 reads back through getDouble as 0.10000000149011612.
     */
    public final synchronized void setDouble(String key, double value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, (float) value);
        editor.apply();
    }

    @Override
    public final synchronized void remove(String key) {
        SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.remove(key);
        prefContent.apply();
    }


    /**
     * Copies every entry of the cached source wrapper into toPrefs by matching each value's
     * runtime type to a put method, and skips values of any other type. Returns true only when the
     * source was cached and its name differs from the target's.
     */
    private static boolean migrate(final Prefs toPrefs, final String fromPreferenceName, final String toPreferenceName) {
        final Prefs fromPrefs = instances.get(fromPreferenceName);
        boolean migrated = false;
        if (fromPrefs != null && !fromPreferenceName.equals(toPreferenceName)) {
            final Map<String, ?> all = fromPrefs.prefs.getAll();
            final Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, ?> entry = iterator.next();
                final Object value = entry.getValue();
                final String key = entry.getKey();
                if (value instanceof String) {
                    toPrefs.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    toPrefs.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    toPrefs.putInt(key, (Integer) value);
                } else if (value instanceof Float) {
                    toPrefs.setFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    toPrefs.setDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    toPrefs.putLong(key, (Long) value);
                } else if (value instanceof Set) {
                    toPrefs.putStringSet(key, (Set<String>) value);
                }
                iterator.remove();
            }
            migrated = true;
        }
        return migrated;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return prefs.getStringSet(key, defaultValues);
    }

    @Override
    public final synchronized boolean contains(final String key) {
        return prefs.contains(key);
    }

    public final synchronized float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public final synchronized double getDouble(String key, double defaultValue) {
        // Reads the float entry that setDouble writes, and narrows the default to float as well.
        return prefs.getFloat(key, (float) defaultValue);
    }

    @Override
    public final synchronized void putString(final String key, final String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get on this wrapper already sees the new value.
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putString(key, value);
        prefContent.apply();
    }

    @Override
    public final synchronized void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putBoolean(key, value);
        prefContent.apply();
    }

    @Override
    public final synchronized void putInt(final String key, final int value) {
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putInt(key, value);
        prefContent.apply();
    }

    @Override
    public final synchronized void putLong(final String key, final long value) {
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putLong(key, value);
        prefContent.apply();
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        final SharedPreferences.Editor prefContent = prefs.edit();
        prefContent.putStringSet(key, value);
        prefContent.apply();
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }


}

/*
 * One shared SharedPreferences file named "preferences", opened privately from the application
 * context, with typed read and write helpers. Theme objects are stored as Gson JSON under one key.
 * Both the instance and the preferences object are static and created on first use, so the Context
 * passed to with() is used only once and later calls return the same instance.
 */
package com.dorralio.livesafesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.Theme;

public final class Prefs {

    public static final String preferencesName = "preferences";
    private static final String DEFAULT_STRING_VALUE = "";
    private static SharedPreferences sharedPreferences;
    private static Prefs prefsInstance;
    private final String PK_THEME = "preferencesTheme";

    private Prefs(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }
    }

    public static Prefs with(Context context) {
        if (prefsInstance == null) {
            prefsInstance = new Prefs(context);
        }
        return prefsInstance;
    }

    public void clear() {
        // Synchronous commit that wipes every key, including the stored theme.
        sharedPreferences.edit().clear().commit();
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type, for
     * example an int written with write(String, int).
     */
    public long read(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * The long and float writes use apply, which is asynchronous. The int and String writes use
     * commit, which blocks until saved.
     */
    public void write(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public float read(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void write(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public int read(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void write(String key, int value) {
        sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * A missing key gives "" here, never null. Use the two-argument form to detect absence.
     */
    public String read(String key) {
        return sharedPreferences.getString(key, DEFAULT_STRING_VALUE);
    }

    public String read(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void write(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    public Theme readTheme() {
        String serializedTheme = sharedPreferences.getString(PK_THEME, null);
        // With no stored theme, a default is built from the SDK context and not saved, so
        // ZensaRixSDK must already exist.
        if (serializedTheme == null) {
            // With no stored theme, a default is built from the SDK context and not saved, so
            // ZensaRixSDK must already exist.
            return new Theme.Builder(ZensaRixSDK.getInstance().getContext()).build();
        } else {
            Gson gson = new Gson();
            // Stored JSON that does not parse makes Gson throw instead of falling back to the
            // default theme.
            return gson.fromJson(serializedTheme, Theme.class);
        }
    }

    public void writeTheme(Theme theme) {
        Gson gson = new Gson();
        sharedPreferences.edit().putString(PK_THEME, gson.toJson(theme)).apply();
    }

}

/*
 * Static facade over a singleton that resolves typed settings through Setting helpers bound to a
 * key-value table, caching results in PrefsCache. initialize(context) must run before anything
 * else; the static getters throw NullPointerException until it has. A table is then supplied with
 * initializeWithTable or initializeFromDefaultDb. Each typed getter reads PrefsCache first and
 * otherwise calls resolveSetting, which tries resources and the database in a fixed order before
 * falling back to the default. The JSON and array helpers are built on the string lookup.
 */
package com.selbero.azimov;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritelor.core.model.Prefs;
import com.pritelor.core.settings.BitmapSettings;
import com.pritelor.core.settings.BooleanSetting;
import com.pritelor.core.settings.DoubleSetting;
import com.pritelor.core.settings.FloatSetting;
import com.pritelor.core.settings.IntegerSetting;
import com.pritelor.core.settings.LongSetting;
import com.pritelor.core.settings.Setting;
import com.pritelor.core.settings.StringSetting;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves typed settings from resources and the settings key value table, caching resolved values in PrefsCache.
 */

public class Settings {
    /**
     * Singleton
     */
    private static Settings instance;
    /**
     * -1 means the resource has not been read yet. isLiveApi stores 1 or 0 after reading it, and
     * only a value above 0 short-circuits the next call.
     */
    private static int liveApiFlag = -1;

    /**
     * The database table that is used to retrieve the constants
     */
    private KeyValueDbTable settingsTable;

    /**
     * Fallback key value table
     */
    private KeyValueDbTable fallbackTable;

    /**
     * This context is handed to every Setting helper each time bindSettings rebuilds them.
     */
    private final Context context;

    /* Setting instances */

    private FloatSetting floatSetting;
    /**
     * One helper per value type. bindSettings replaces all seven together whenever the table
     * changes.
     */
    private IntegerSetting integerSetting;
    private LongSetting longSetting;
    private DoubleSetting doubleSetting;
    private BooleanSetting booleanSetting;
    private StringSetting stringSetting;
    private BitmapSettings bitmapSettings;

    private static final String[] FALLBACK_DB_TABLES = {
            "info_auth",
            "config",
            "info"
    };

    /**
     * Private constructor
     */
    private Settings(Context context) {
        // settingsTable has not been assigned at this point, so these helpers are built again by
        // setTable once a table is supplied.
        this.context = context;
        bindSettings(settingsTable);
    }

    /**
     * Needs initialize and a table to have been set. It rebuilds only the table's memory cache and
     * does not touch PrefsCache, so values already cached there keep being returned.
     */
    public static void clear() {
        instance.settingsTable.rebuildMemoryCache();
    }

    /**
     * Initializes this singleton class
     */
    public static void initialize(Context context) {
        if (context == null)
            throw new NullPointerException("context == null");

        // A new instance starts without a table, so a table must be supplied again after
        // re-initializing.
        instance = new Settings(context);
    }

    public static void initializeWithTable(KeyValueDbTable table) {
        checkInitialized();
        instance.setTable(table);
    }

    /**
     * The default is part of the key, so one setting read with different defaults is cached
     * separately. Example: ("font", null) gives "SettingsKV_font__null", while ("font", "x") gives
     * "SettingsKV_font__x".
     */
    public static String buildCacheKey(String key, String defaultValue) {
        return "SettingsKV_" + key + "__" +  defaultValue;
    }

    private Setting<Double> getDoubleSetting() {
        return doubleSetting;
    }

    private Setting<Float> getFloatSetting() {
        return floatSetting;
    }

    private Setting<Integer> getIntegerSetting() {
        return integerSetting;
    }

    private Setting<Long> getLongSetting() {
        return longSetting;
    }

    private Setting<String> getStringSetting() {
        return stringSetting;
    }

    public static boolean isLiveApi() {
        Context context = Controller.getAppContext();

        // the cached flag and the result follow the is_live_api resource
        boolean resolved = false;
        // With a flag of 1, the cached true is returned. With 0 or -1, the bool resource is looked
        // up by name through Reflect and the flag is rewritten.
        if (liveApiFlag > 0) {
            resolved = liveApiFlag == 1;
        } else {
            int id = Reflect.getIdentifier("bool", "is_live_api");
            resolved = context.getResources().getBoolean(id);
            liveApiFlag = resolved ? 1 : 0;
        }
        return resolved;
    }

    public static boolean isInitialized() {
        Settings tinstance = Settings.instance;
        // Requires the instance, settingsTable and fallbackTable all to be non-null.
        return tinstance != null && tinstance.settingsTable != null && tinstance.fallbackTable != null;
    }

    public static void ensureInitialized() {
        // When not initialized, a table is built from the default database; this still needs
        // initialize(context) to have run, or checkInitialized throws. When already initialized,
        // only the table's memory cache is rebuilt.
        if (!isInitialized()) {
            initializeFromDefaultDb(Controller.getAppContext());
        } else {
            clear();
        }
    }

    public static void initializeFromDefaultDb(Context context) {
        // Reads the settings_kv table through its key, value and default_value columns.
        KeyValueDbTable table =  new KeyValueDbTable(Database.getDatabase().getDatabase(), "settings_kv", "key", "value", "default_value");     
        initializeWithTable(table);
    }

    private Setting<Boolean> getBooleanSetting() {
        return booleanSetting;
    }

	/**
	 * A missing or empty value returns defaultValue, and so does invalid JSON, which is logged as
	 * a warning. This differs from getJsonObject, which returns a new empty object instead.
	 */
	public static JSONObject getJsonObjectOrDefault(String key, JSONObject defaultValue) {
        try {
            String string_value = getStringOrDefault(key, null);
            if (!TextUtils.isEmpty(string_value)) {
                return new JSONObject(string_value);
            }
        } catch (JSONException e) {
            Log.warn("Settings", "getJSONObject(" + key + ") has invalid JSON");
        }

		return defaultValue;
	}

    private static void checkInitialized() {
        if (instance == null) {
            throw new NullPointerException("Settings instance is not initialized. Please initialize with Settings.initialize(context)");
        }
    }

    public static String getString(String key) {
        return getStringOrDefault(key, null);
    }

    /**
     * A cache hit returns the stored string and logs it at verbose level. A miss resolves the
     * value, stores it under the same key, and returns it.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        checkInitialized();

        String result = null;
        String cache_key = buildCacheKey(key, defaultValue);

        if (PrefsCache.getInstance().contains(cache_key)) {
            result = PrefsCache.getInstance().getString(cache_key, defaultValue);
            logResult(android.util.Log.VERBOSE, new Setting.Result<String>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getStringSetting(), key, defaultValue);
            // The resolved value is cached unconditionally, even when null. The boxed number and
            // boolean getters skip caching null results.
            PrefsCache.getInstance().setString(cache_key, result);
        }
        return result;
    }

    public static JSONObject getJsonObject(String key) {
        try {
            String string_value = getStringOrDefault(key, null);
            if (!TextUtils.isEmpty(string_value)) {
                return new JSONObject(string_value);
            }
        } catch (JSONException e) {
            // Invalid JSON is logged as an error. Every path that does not parse successfully
            // returns a new empty JSONObject, never null.
            Log.error("Settings", "getJSONObject", e);
        }

        return new JSONObject();
    }

    public static JSONArray getJsonArray(String key) {
        return getJsonArrayOrDefault(key, null);
    }

    public static String[] getStringArrayOrDefault(String key, String[] defaultValue) {
        checkInitialized();

        String result = null;
        // This key omits the default, so it is a separate cache entry from getStringOrDefault(key,
        // null), which uses "SettingsKV_<key>__null".
        String cache_key = "SettingsKV_" + key;

        if (PrefsCache.getInstance().contains(cache_key)) {
            result = PrefsCache.getInstance().getString(cache_key, (String) null);
            logResult(android.util.Log.VERBOSE, new Setting.Result<String>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getStringSetting(), key, null);
            PrefsCache.getInstance().setString(cache_key, result);
        }

        // Splitting follows String.split. "a,b,,c" gives [a, b, "", c], trailing empties are
        // dropped so "a,b," gives [a, b], and "" gives one empty string. Only a null result
        // returns defaultValue.
        if (result != null) {
            String[] split_result = result.split(",");
            return split_result;
        } else {
            return defaultValue;
        }
    }

    public static JSONArray getJsonArrayOrDefault(String key, String defaultJsonValue) {
        try {
            // The default JSON text is used as the string default, so it is parsed like a stored
            // value and becomes part of the cache key. Anything that does not parse returns an
            // empty JSONArray.
            String string_value = getStringOrDefault(key, defaultJsonValue);
            if (!TextUtils.isEmpty(string_value)) {
                return new JSONArray(string_value);
            }
        } catch (JSONException e) {
            Log.error("Settings", "getJSONArray", e);
        }

        return new JSONArray();
    }

    private BitmapSettings getBitmapSettings() {
        return bitmapSettings;
    }

    public static String getStringFromResource(String key, int resourceId) {
        final Context context = Controller.getAppContext();
        // The resource string becomes the default, so it also becomes part of the cache key.
        return getStringOrDefault(key, context.getString(resourceId));
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        checkInitialized();

        Boolean result = defaultValue;
        String cache_key = "SettingsKV_" + key + "__" + defaultValue;

        if (PrefsCache.getInstance().contains(cache_key)) {
            result = PrefsCache.getInstance().getBoolean(cache_key, result);
            logResult(android.util.Log.VERBOSE, new Setting.Result<Boolean>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getBooleanSetting(), key, defaultValue);
            // A null resolved value is not cached, and the caller's default is returned instead.
            // The next call therefore resolves again.
            if (result != null) {
                PrefsCache.getInstance().setBoolean(cache_key, result);
            } else {
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * Called by the constructor and by setTable. All seven helpers then read from the given table.
     */
    private void bindSettings(KeyValueDbTable table) {
        floatSetting = new FloatSetting(context, table);
        integerSetting = new IntegerSetting(context, table);
        longSetting = new LongSetting(context, table);
        doubleSetting = new DoubleSetting(context, table);
        booleanSetting = new BooleanSetting(context, table);
        stringSetting = new StringSetting(context, table);
        bitmapSettings = new BitmapSettings(context, table);
    }

    public static Integer getInteger(String key, int defaultValue) {
        checkInitialized();
        String cache_key = "SettingsKV_" + key + "__" + defaultValue;

        Integer result = defaultValue;
        if (PrefsCache.getInstance().contains(cache_key)) {
            result = PrefsCache.getInstance().getInt(cache_key, defaultValue);
            logResult(android.util.Log.VERBOSE, new Setting.Result<Integer>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getIntegerSetting(), key, defaultValue);
            if (result != null) {
                PrefsCache.getInstance().setInt(cache_key, result);
            } else {
                result = defaultValue;
            }
        }
        return result;
    }

    public static Double getDouble(String key, Double defaultValue) {
        checkInitialized();
        String cache_key = "SettingsKV_" + key + "__" + defaultValue;

        Double result = defaultValue;
        if (PrefsCache.getInstance().contains(cache_key)) {
            result = Double.valueOf(PrefsCache.getInstance().getDouble(cache_key, result));
            logResult(android.util.Log.VERBOSE, new Setting.Result<Double>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getDoubleSetting(), key, defaultValue);
            if (result != null) {
                PrefsCache.getInstance().setDouble(cache_key, result);
            } else {
                result = defaultValue;
            }
        }
        return result;
    }

  /**
   * Same cache-then-resolve pattern as getDouble, with the Float default, possibly null, included
   * in the cache key.
   */
  public static Float getFloat(String key, Float defaultValue) {
        checkInitialized();
        String cache_key = "SettingsKV_" + key + "__" + defaultValue;

        Float result = defaultValue;
        if (PrefsCache.getInstance().contains(cache_key)) {
            result = Float.valueOf(PrefsCache.getInstance().getFloat(cache_key, result));
            logResult(android.util.Log.VERBOSE, new Setting.Result<Float>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getFloatSetting(), key, defaultValue);
            if (result != null) {
                PrefsCache.getInstance().setFloat(cache_key, result);
            } else {
                result = defaultValue;
            }
        }
        return result;
    }

	/**
	 * Bitmaps bypass PrefsCache. Each call delegates to loadScaledBitmap with the requested size.
	 */
	public static Bitmap getBitmap(String fileKey, int reqWidth, int reqHeight) {
		checkInitialized();
		return instance.getBitmapSettings().loadScaledBitmap(fileKey, reqWidth, reqHeight);
	}

    public static String[] getSplitStrings(String key, String regex) {
        // An empty regex returns null before the initialization check, so this case never throws.
        if (TextUtils.isEmpty(regex))
            return null;

        checkInitialized();

        // Bypasses PrefsCache and resolves on every call with "" as the default. An empty result
        // returns null. Example: "a|b" with regex "\\|" gives [a, b].
        String result = instance.resolveSetting(instance.getStringSetting(),
                key, "");

        if (TextUtils.isEmpty(result))
            return null;
        else
            return result.split(regex);
    }

    /**
     * Never returns null inside, since a null resolution falls back to the default, so unboxing
     * into the primitive long is fine.
     */
    public static long getLong(String key, long defaultValue) {
        checkInitialized();
        String cache_key = "SettingsKV_" + key + "__" + defaultValue;

        Long result = defaultValue;
        if (PrefsCache.getInstance().contains(cache_key)) {
            result = Long.valueOf(PrefsCache.getInstance().getLong(cache_key, result));
            logResult(android.util.Log.VERBOSE, new Setting.Result<Long>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getLongSetting(), key, defaultValue);
            if (result != null) {
                PrefsCache.getInstance().setLong(cache_key, result);
            } else {
                result = defaultValue;
            }
        }
        return result;
    }

    //==============================================================================================
    // PRIVATES
    //==============================================================================================

    /**
     * Sets the key value table.
     *
     * @param table The table that will replace the existing table
     */
    public void setTable(KeyValueDbTable table) {
        // Reached through initializeWithTable. The helpers are rebound immediately, so later
        // lookups read the new table.
        settingsTable = table;
        bindSettings(settingsTable);
    }

    private <T> T resolveSetting(Setting<T> setting, String key, T defaultValue) {
        // lookup order: "ANDROID_" prefixed key, then the plain key, then the default value;
        // in multi event mode only the resources lookups are used
        boolean isMultiEventMode = MultiEventMode.isMultiEventMode();

        // The first resource lookup passes a null default, so a miss falls through to the next
        // step. When not in multi-event mode, the database is checked between the two resource
        // lookups. Example for key x: resource ANDROID_x, database ANDROID_x, database x, resource
        // x, then the default.
        Setting.Result<T> result = setting.getFromResources("ANDROID_" + key, null);

        if (!isMultiEventMode && !result.getFoundResult()) {
            result = setting.getFromDatabase("ANDROID_" + key, defaultValue);
        }

        if (!isMultiEventMode && !result.getFoundResult()) {
            result = setting.getFromDatabase(key, defaultValue);
        }

        if (!result.getFoundResult()) {
            result = setting.getFromResources(key, defaultValue);
        }

        if (!result.getFoundResult()) {
            // When nothing matched, the result carries source "default", the caller's default, and
            // a false found flag.
            result = new Setting.Result<>(key, "default", defaultValue, false);
        }

        // Each resolution is logged at info level. Cache hits log at verbose level from the
        // getters.
        logResult(android.util.Log.INFO, result);

        // The typed setting determines the real result type.
        return result.getResult();
    }

    @SuppressLint("LogNotTimber")
    private static <T> void logResult(final int priority, Setting.Result<T> result) {
        if (!Prefs.getInstance().isDebugging()) {
            return;
        }

        String logStr = result.getKey() + ", (" + result.getSource() + "): " + result.getResult();
        // Newlines, carriage returns and tabs become spaces, so each setting logs as a single
        // line.
        logStr = logStr.replaceAll("[\n\r\t]", " ");

        // Only VERBOSE and INFO are written. Any other priority is dropped without output.
        switch (priority) {
            case android.util.Log.VERBOSE:
                android.util.Log.v("Settings", logStr);
                break;
            case android.util.Log.INFO:
                android.util.Log.i("Settings", logStr);
                break;
        }
    }
}

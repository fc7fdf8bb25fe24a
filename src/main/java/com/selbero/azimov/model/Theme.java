package com.selbero.azimov.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * This is model class to work with theme elements (i.e. images and so)
 */
public class Theme extends DataObject {

    private static final String LOG_TAG = "Theme";

    @Override
    public String getTableName() {
        return "theme";
    }

    private static final String[] trueValues = {
            "1", "true", "yes"
    };

    private static final String[] falseValues = {
            "0", "false", "no"
    };

    /**
     * Every cache also stores null values. A key mapped to null means the key was already looked
     * up and nothing was found, so later calls return null without repeating the lookup. Use
     * containsKey to tell that case from a key that was never looked up.
     */
    private static final Map<String, Integer> colorCache = Collections.synchronizedMap(new HashMap<String, Integer>());

    private static final Map<String, Float> dimenCache = Collections.synchronizedMap(new HashMap<String, Float>());

    private static final Map<String, Integer> integerCache = Collections.synchronizedMap(new HashMap<String, Integer>());

    private static final Map<String, String> stringCache = Collections.synchronizedMap(new HashMap<String, String>());

    private static final Map<String, Boolean> flagCache = Collections.synchronizedMap(new HashMap<String, Boolean>());

    private static final Map<String, String> imageCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Preload the options required for pre-main theming.
     */
    public static void loadPreMainTheme() {

        SqliteDB db = Database.getDatabase();

        Cursor cursor = null;

        if (db != null) {

            try {
                cursor      = db.rawQuery("SELECT name, type, value, resolution FROM theme" +
                                " WHERE (os='android' OR os='all') AND requirement='pre-main'");

                while (cursor.moveToNext()) {

                    String name        = cursor.getString(0);
                    String typeName    = cursor.getString(1);
                    String value       = cursor.getString(2);
                    String resType  = cursor.getString(3);

                    TYPE type   = TYPE.fromString(typeName);

                    // Unknown types are logged and skipped. font_spec, font and size rows match no
                    // case below and are not cached here.
                    if (type == null) {

                        Log.warn(LOG_TAG, "Unrecognised theme type " + typeName);

                    } else switch (type) {

                        case flag:

                            Boolean attr = parseFlag(value);

                            if (attr != null) {

                                flagCache.put(name, attr);

                            }

                            break;

                        case string:

                            stringCache.put(name, value);

                            break;

                        case image:

                            imageCache.put(name, value);

                            break;

                        case color:

                            // parseColor returns null for a value it cannot parse, and that null
                            // is stored too. getCachedColor then treats the key as already looked
                            // up and never falls back to reflection for it.
                            colorCache.put(name, parseColor(value));

                            break;

                        case dimen:

                            try {

                                // A dimen value is tried as both float and int. "12" goes to
                                // dimenCache as 12.0 and to integerCache as 12. "1.5" goes only to
                                // dimenCache. "abc" goes to neither.
                                float d = Float.valueOf(value);

                                dimenCache.put(name, d);

                            } catch (NumberFormatException ignored) {}

                            try {

                                int i = Integer.parseInt(value);

                                integerCache.put(name, i);

                            } catch (NumberFormatException ignored) {}

                            break;

                    }

                }

            } catch (SQLiteException ex) {

                Log.verbose(LOG_TAG, ex.getMessage());

            } finally {

                DatabaseUtil.closeQuietly(cursor);

            }

        }

    }

    @Override
    protected void loadData() {
        throw new AbstractMethodError();
    }

    /**
     * Clear the theme cache
     */
    public static void clearCache() {

        // This also drops cached misses, so the next lookups go through reflection again.
        colorCache.clear();
        dimenCache.clear();
        integerCache.clear();
        stringCache.clear();
        flagCache.clear();
        imageCache.clear();

    }

    /**
     * Check if we have all remote theme images already cached.
     */
    public static void checkImagesCached(final OnFinishListener onFinish) {

        // Each early return below calls onFinish synchronously on the calling thread. The normal
        // path calls it later from onPostExecute.
        if (TextUtils.isEmpty(Model.getDbName())) {

            if (onFinish != null) {

                onFinish.onFinish(false);

            }

            return;

        }

        if (!Database.isDatabaseOpen()) {

            if (onFinish != null) {

                onFinish.onFinish(false);

            }

            return;

        }

        SqliteDB sqliteDB = Database.getDatabase();

        if (sqliteDB == null) {

            if (onFinish != null) {

                onFinish.onFinish(false);

            }

            return;

        }

        SQLiteDatabase db   = sqliteDB.getDatabase();

        // Continue only if the open database file is the one for the current database name.
        if (db == null || !db.getPath().contains(Model.getDbName())) {

            if (onFinish != null) {

                onFinish.onFinish(false);

            }

            return;

        }

        // Disable for multievents
        if (MultiEventMode.isMultiEventMode()) {

            if (onFinish != null) {

                onFinish.onFinish(false);

            }

            return;

        }

        AsyncTask<Void, Void, Boolean> t;

        t   = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {

                SqliteDB db = Database.getDatabase();

                Cursor cursor   = null;

                if (db != null && SqliteDB.tableExists(db, "theme")) {

                    try {

                        cursor  = db.rawQuery("SELECT value FROM theme" +
                                    " WHERE (os='android' OR os='all') AND (value LIKE 'http://%' OR value LIKE 'https://%') AND requirement='pre-main'");

                    } catch (SQLException ex) {
                    }

                }

                boolean cached  = false;

                if (cursor != null) {

                    try {

                        // A query with no remote rows reports false, not true. Within the loop,
                        // `&=` keeps fetching every URL after one fails, so the files are
                        // requested in one pass.
                        if (cursor.getCount() > 0) {

                            cached  = true;

                            while (cursor.moveToNext()) {

                                String url      = cursor.getString(0);

                                // getOrDownloadFile may fetch the file when it is not cached yet,
                                // so this runs off the main thread.
                                cached      &= FileCache.getInstance().getOrDownloadFile(url) != null;

                            }

                        }

                    } finally {

                        DatabaseUtil.closeQuietly(cursor);

                    }

                }

                return cached;

            }

            @Override
            protected void onPostExecute(Boolean result) {

                super.onPostExecute(result);

                if (onFinish != null) {

                    onFinish.onFinish(result);

                }

            }

        };

        // Runs on the network executor rather than the default AsyncTask executor.
        t.executeOnExecutor(ThreadManager.networkManager().getExecutorService());

    }

    /**
     * Get the name of the resource
     */
    public static String getResourceName(int resId) {

        return getResourceEntryName(Controller.getAppContext(), resId);

    }

    /**
     * Get drawable by either name or id.
     */
    public static Drawable resolveDrawable(Context context, int resId) {

        // The themed state drawable is looked up under the resource's entry name without
        // reflection. Otherwise the plain resource is used, and null is returned if it does not
        // exist.
        Drawable drawable   = buildStateDrawable(getResourceName(resId), false);

        if (drawable == null) {

            try {

                drawable = ContextCompat.getDrawable(context, resId);

            } catch (Resources.NotFoundException ignored) {
            }

        }

        return drawable;

    }

    /**
     * Build a state drawable from theme values by using the provided name as a prefix.
     */
    public static StateListDrawable buildStateDrawable(String prefix, boolean reflect) {

        StateListDrawable drawable = new StateListDrawable();

        boolean hasAny = false;

        Drawable item;

        // StateListDrawable uses the first state set that matches, so this order sets precedence:
        // pressed, checked, selected, focused, disabled, normal. The empty set for _normal matches
        // every state, so it must be added last.
        item = loadDrawable(prefix + "_pressed", reflect);
        if (item != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, item);
            hasAny = true;
        }

        item = loadDrawable(prefix + "_checked", reflect);
        if (item != null) {
            drawable.addState(new int[]{android.R.attr.state_checked}, item);
            hasAny = true;
        }

        item = loadDrawable(prefix + "_selected", reflect);
        if (item != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, item);
            hasAny = true;
        }

        item = loadDrawable(prefix + "_focused", reflect);
        if (item != null) {
            drawable.addState(new int[]{android.R.attr.state_focused}, item);
            hasAny = true;
        }

        item = loadDrawable(prefix + "_disabled", reflect);
        if (item != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, item);
            hasAny = true;
        }

        item = loadDrawable(prefix + "_normal", reflect);
        if (item != null) {
            drawable.addState(new int[] {}, item);
            hasAny = true;
        }

        // No suffixed key resolved, so return null and let callers fall back to the plain
        // resource.
        if (!hasAny) {

            drawable = null;

        }

        return drawable;

    }

    /**
     * Load a string from the theme
     *
     * @param defaultKey    The default key to use
     * @param reflect       Whether to try reflection to load the string
     */
    public static String lookupString(String defaultKey, boolean reflect) {

        String value    = stringCache.get(defaultKey);

        // A miss is cached even when reflect is false. A later call with reflect true for the same
        // key returns the cached null and skips Reflect. This holds for every getCached* method
        // below.
        if (value == null && !stringCache.containsKey(defaultKey)) {

            if (reflect && value == null) {

                value   = Reflect.getString(defaultKey);

            }

            // cache
            stringCache.put(defaultKey, value);

        }

        return value;

    }

    /**
     * Load a remote bitmap for a theme from cache
     *
     * @param source  The remote source
     */
    private static Bitmap loadRemoteBitmap(String source) {

        // Only a file already in the cache is read, with no download. Any decoding failure,
        // including running out of memory, is logged and gives null.
        if (source != null) {

            Bitmap bmp  = null;

            File file   = FileCache.getInstance().getFileIfCached(source);

            if (file != null) {

                try {

                    bmp = ImageUtil.decodeSampledBitmap(file.getPath(), ImageUtil.getScreenSize());

                } catch (Throwable x) {

                    Log.info(LOG_TAG, x.getMessage());

                }

            }

            return bmp;

        }

        return null;

    }

    /**
     * Get a Uri to the resource
     */
    public static Uri getUri(String name) {

        Uri uri = null;

        if (!TextUtils.isEmpty(name)) {

            // look for a full url
            if (name.startsWith("http://") || name.startsWith("https://")) {

                uri = Uri.parse(name);

            } else {   // lookup by key

                String x    = imageCache.get(name);

                if (!TextUtils.isEmpty(x)) {

                    if (x.startsWith("http://") || x.startsWith("https://")) {

                        uri = Uri.parse(x);

                    } else {

                        int res = Reflect.getIdentifier("drawable", x);

                        if (res > 0) {

                            uri = buildResourceUri(x);

                        }

                    }

                }

                if (uri == null) {

                    int res = Reflect.getIdentifier("drawable", name);

                    if (res > 0) {

                        uri = buildResourceUri(name);

                    }

                }

            }

        }

        return uri;

    }

    /**
     * Build a drawable resource uri
     */
    private static Uri buildResourceUri(String name) {

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(Controller.getAppContext().getPackageName())
                .appendPath("drawable")
                .appendPath(name)
                .build();

    }

    /**
     * Get the string
     */
    public static String getString(String key) {

        return lookupString(key, true);

    }

    /**
     * Parse a flag
     */
    private static Boolean parseFlag(String str) {

        Boolean value   = null;

        // Matching ignores case, so "YES" and "False" are accepted. Anything else, such as "2" or
        // null, yields null, so the caller can fall back.
        if (Util.isNotEmpty(str)) {

            for (String trueValue : trueValues) {

                if (str.equalsIgnoreCase(trueValue)) {

                    value   = true;

                    break;

                }

            }

            if (value == null) {

                for (String falseValue : falseValues) {

                    if (str.equalsIgnoreCase(falseValue)) {

                        value   = false;

                        break;

                    }

                }

            }

        }

        return value;

    }

    /**
     * Parse a color
     */
    public static Integer parseColor(String color) {

        if (color != null) {

            // A leading "#" is added, so "ff0000" parses as "#ff0000". Only hex forms (#RRGGBB or
            // #AARRGGBB) can parse after this. A name like "red" becomes "#red" and yields null.
            if (!color.startsWith("#")) {

                color   = "#" + color;

            }

            try {

                return Color.parseColor(color);

            } catch (IllegalArgumentException e) {

                Log.verbose(LOG_TAG, "parseColor:" + e.getMessage());

            }

        }

        return null;

    }

    /**
     * Cache a color
     *
     * @param context     Context of the calling method
     * @param defaultKey  The default key to use
     * @param reflect     Whether to perform reflection
     */
    public static Integer getCachedColor(Context context, String defaultKey, boolean reflect) {

        Integer color   = colorCache.get(defaultKey);

        if (color == null && !colorCache.containsKey(defaultKey)) {


            if (reflect) {

                color   = Reflect.getColor(context, defaultKey);

            }

            // cache
            colorCache.put(defaultKey, color);

        }

        return color;

    }

    /**
     * Get a themed color
     *
     * @param context         Context of the calling method
     * @param defaultResource The default color resource
     */
    public static int getColor(Context context, int defaultResource) {

        // Themed by resource entry name with no reflection. A miss caches null and falls back to
        // the resource's own color.
        Integer color   = getCachedColor(context, getResourceName(defaultResource), false);

        if (color == null) {

            color   = ContextCompat.getColor(context, defaultResource);

        }

        return color;

    }

    /**
     * Apply the themed color of the given resource as tint on the drawable
     */
    public static void applyTint(Context context, Drawable drawable, int colorResource) {

        ViewUtil.applyColorFilter(drawable, getColor(context, colorResource));

    }

    /**
     * Cache a dimension
     *
     * @param defaultKey  The default key to use
     * @param reflect     Whether to perform reflection
     */
    public static Float getCachedFloat(String defaultKey, boolean reflect) {

        Float dimen = dimenCache.get(defaultKey);

        if (dimen == null && !dimenCache.containsKey(defaultKey)) {

            if (reflect) {

                dimen   = Reflect.getFloat(defaultKey);

            }

            // cache
            dimenCache.put(defaultKey, dimen);

        }

        return dimen;

    }

    /**
     * Get a themed dimension
     *
     * @param key             The default key to use
     * @param defaultResource The default resource
     */
    public static float getFloat(String key, int defaultResource) {

        Float value = getCachedFloat(key, true);

        // The fallback reads the resource as a float-typed value through TypedValue.
        return value == null ? getResourceFloat(Controller.getAppContext(), defaultResource) : value;

    }

    /**
     * Get a themed dimension, falling back to the converted pixel size of the dimension resource
     */
    public static float getDimension(String key, int defaultResource) {

        // The fallback is the resource's pixel size passed through Util.pxToSp.
        return getFloatOrDefault(key, Util.pxToSp((float) Controller.getAppContext().getResources().getDimensionPixelSize(defaultResource)));

    }

    /**
     * Get the theme float
     */
    public static float getFloatOrDefault(String key, float defaultValue) {

        Float value = getCachedFloat(key, true);

        return value == null ? defaultValue : value;

    }

    /**
     * Get the theme integer
     */
    public static int getIntOrDefault(String key, int defaultValue) {

        Integer value   = getCachedInteger(key, true);

        return value == null ? defaultValue : value;

    }

    /**
     * Get an integer resource
     *
     * @param defaultKey    The default key to find the integer by
     * @param reflect       Whether to use reflection to find the theme integer
     */
    public static Integer getCachedInteger(String defaultKey, boolean reflect) {

        Integer value   = integerCache.get(defaultKey);

        if (value == null && !integerCache.containsKey(defaultKey)) {

            if (reflect) {

                value   = Reflect.getInteger(defaultKey);

            }

            // cache
            integerCache.put(defaultKey, value);

        }

        return value;

    }

    public static int getIntegerFromResource(String key, int defaultRes) {

        return getIntOrDefault(key, Controller.getAppContext().getResources().getInteger(defaultRes));

    }

    /**
     * Get the themed integer for the name of the given integer resource
     */
    public static int getInteger(int defaultResource) {

        int value   = Controller.getAppContext().getResources().getInteger(defaultResource);

        return getIntOrDefault(getResourceName(defaultResource), value);

    }

    public static int getInteger(Context context, String key, int defaultRes) {

        return getIntegerFromResource(key, defaultRes);

    }

    /**
     * Get a boolean
     *
     * @param defaultKey    The default key to find the boolean by
     * @param defaultValue  The default value
     */
    public static boolean getFlag(String defaultKey, boolean defaultValue) {

        Boolean flag    = flagCache.get(defaultKey);

        // Lookup order: flag cache, then the string cache parsed as a flag, then
        // Reflect.getBoolean. A final miss is cached as null.
        if (flag == null && !flagCache.containsKey(defaultKey)) {

            String str  = stringCache.get(defaultKey);

            flag    = parseFlag(str);

            if (flag == null) {

                flag   = Reflect.getBoolean(defaultKey, defaultValue);

            }

            // cache
            flagCache.put(defaultKey, flag);

        }

        // Because a miss is cached as null, each later caller still gets its own default.
        return flag == null ? defaultValue : flag;

    }

    /**
     * Get a float value from the resource
     */
    private static float getResourceFloat(Context context, int resId) {

        TypedValue value = new TypedValue();

        // true resolves references, so an alias to another float resource yields the final value.
        context.getResources().getValue(resId, value, true);

        return value.getFloat();

    }

    /**
     * Load a drawable from the theme
     */
    private static Drawable loadDrawableFromSource(Context context, String source) {

        Drawable drawable   = null;

        if (!TextUtils.isEmpty(source)) {

            if (source.startsWith("http://") || source.startsWith("https://")) {

                Bitmap bmp  = loadRemoteBitmap(source);

                if (bmp != null) {

                    drawable    = ImageUtil.toDrawable(context, bmp);

                }

            } else {

                drawable = Reflect.getDrawable(context, source);

            }

        }

        return drawable;

    }

    /**
     * Load a drawable from theme
     *
     * @param defaultKey    The default key to load the drawable by
     * @param reflect       Whether to use reflection to find the theme drawable
     */
    public static Drawable loadDrawable(String defaultKey, boolean reflect) {

        // get context
        Context context = Controller.getAppContext();

        Drawable drawable   = null;

        if (!TextUtils.isEmpty(defaultKey)) {

            // Keys starting with "#" or "0x" are literal colors and bypass the caches and
            // reflection. "0xFF00FF00" becomes "#FF00FF00". An unparsable literal returns null at
            // once.
            if (!defaultKey.startsWith("#") && !defaultKey.startsWith("0x")) {

                // For a theme key, try the image source first, then a cached color.
                String src  = imageCache.get(defaultKey);

                if (src != null) {

                    drawable    = loadDrawableFromSource(context, src);

                }

                if (drawable == null) {

                    Integer color   = colorCache.get(defaultKey);

                    if (color != null) {

                        drawable    = new ColorDrawable(color);

                    }

                }

            } else {    // a literal color value

                defaultKey  = defaultKey.replace("0x", "#");

                try {

                    return new ColorDrawable(Color.parseColor(defaultKey));

                } catch (IllegalArgumentException e) {

                    Log.verbose(LOG_TAG, "Illegal color", e);

                    return null;

                }

            }

        }

        if (reflect) {

            if (drawable == null) {

                drawable    = Reflect.getDrawable(context, defaultKey);

            }

            if (drawable == null) {

                // A resolved color of 0 (fully transparent) counts as not found.
                Integer color   = Reflect.getColor(context, defaultKey);

                if (color != null && color != 0) {

                    drawable    = new ColorDrawable(color);

                }

            }

        }

        return drawable;

    }

    /**
     * Get the resource name by integer resource id
     */
    public static String getResourceEntryName(Context context, int resourceId) {

        // A null context gives a null name instead of throwing.
        return context != null ? context.getResources().getResourceEntryName(resourceId) : null;

    }

    /**
     * Get a type name of a resource
     *
     * @param context       Context of the calling method
     * @param resourceId    resource id of the resource
     */
    public static String getResourceTypeName(Context context, int resourceId) {

        return context.getResources().getResourceTypeName(resourceId);

    }

    /**
     * Resource name and type constants for resources
     */
    public enum TYPE {

        color,
        dimen,
        font_spec,
        font,
        image,
        size,
        string,
        flag;

        static TYPE fromString(String str) {

            TYPE type   = null;

            if (!TextUtils.isEmpty(str)) {

                try {

                    // Locale.US keeps lowercasing independent of the device locale, and matching
                    // ignores case: "IMAGE" gives image. Unknown names give null.
                    type    = TYPE.valueOf(str.toLowerCase(Locale.US));

                } catch (Exception ex) {

                    Log.verbose(LOG_TAG, "Unknown theme type " + str);

                }

            }

            return type;

        }

    }

    /**
     * A builder for themed drawables
     */
    public static class DrawableBuilder {

        private Context context;

        private ArrayList<String> keys = new ArrayList<>();

        private String defaultResName;

        private int defaultResId;

        private String prefix   = "";

        private String suffix   = "";

        /**
         * 0 means no tint, so a fully transparent tint cannot be requested.
         */
        private int tintColor;

        /**
         * Private constructor for the builder
         */
        private DrawableBuilder(Context context) {

            this.context    = context;

        }

        /**
         * Construct a new Drawable builder with the provided context
         */
        public static DrawableBuilder of(Context context) {

            return new DrawableBuilder(context);

        }

        /**
         * Create a new instance
         */
        public static DrawableBuilder fromResId(int resId) {

            DrawableBuilder builder = new DrawableBuilder(Controller.getAppContext());

            builder.setDefaultRes(resId);

            return builder;

        }

        /**
         * Create a new instance
         */
        public static DrawableBuilder fromName(String name) {

            DrawableBuilder builder = new DrawableBuilder(Controller.getAppContext());

            builder.addKey(name);

            return builder;

        }

        /**
         * Set the prefix for the drawable lookup
         */
        public DrawableBuilder setPrefix(String prefix) {

            this.prefix = prefix;

            return this;

        }

        /**
         * Set the default resource id used to resolve the drawable
         */
        public DrawableBuilder setDefaultRes(int resId) {

            this.defaultResId   = resId;

            // Resource id 0 means no default. Otherwise the resource's entry name becomes a lookup
            // key, after any keys already added.
            if (resId != 0) {

                defaultResName  = Theme.getResourceName(resId);

                keys.add(defaultResName);

            }

            return this;

        }

        /**
         * Set the tint to apply on the drawable
         */
        public DrawableBuilder setTint(int color) {

            tintColor = color;

            return this;

        }

        /**
         * Set the suffix for the drawable lookup
         */
        public DrawableBuilder setSuffix(String suffix) {

            this.suffix = suffix;

            return this;

        }

        /**
         * Add a key to search for in the drawable builder
         */
        public DrawableBuilder addKey(String key) {

            keys.add(key);

            return this;

        }

        /**
         * Build a drawable instance
         */
        public Drawable build() {

            if (context == null) {

                context = Controller.getAppContext();

            }

            Drawable drawable   = null;

            String type = null;

            if (defaultResId != 0) {

                type    = Theme.getResourceTypeName(context, defaultResId);

            }

            // check each key
            for (String candidate : keys) {

                if (prefix == null) prefix  = "";

                if (suffix == null) suffix  = "";

                // When a prefix or suffix is set, each key is tried with them using reflection. The
                // bare key uses reflection only when the default is a color resource or no default
                // was set. The first hit ends the search.
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {

                    drawable = Theme.loadDrawable(prefix + candidate + suffix, true);

                }

                if (drawable == null) {

                    drawable = Theme.loadDrawable(candidate, TextUtils.equals(type, "color") || defaultResName == null);

                }

                if (drawable != null) {

                    break;

                }

            }

            if (drawable == null && defaultResId != 0) {

                // The fallback depends on the resource type. Drawables load through
                // AppCompatResources and colors become a ColorDrawable. Any other type leaves
                // null.
                if (TextUtils.equals(type, "drawable")) {

                    drawable    = AppCompatResources.getDrawable(context, defaultResId);

                } else if (TextUtils.equals(type, "color")) {

                    Integer color   = Reflect.getColorById(context, defaultResId);

                    if (color != null) {

                        drawable    = new ColorDrawable(color);

                    }

                }

            }

            if (drawable != null && tintColor != 0) {

                // Wrapping then mutating confines the tint to this instance instead of the
                // drawable state shared with other users of the resource.
                drawable    = DrawableCompat.wrap(drawable);

                DrawableCompat.setTint(drawable.mutate(), tintColor);

            }

            return drawable;

        }

    }

    /**
     * A helper for getting colors
     */
    public static class GetColor {

        ArrayList<String> keys  = new ArrayList<>();

        Context context;

        String prefix   = "";

        String suffix   = "";

        /**
         * Construct the builder with the provided context
         *
         * @param context   The context to use when calling reflection
         */
        private GetColor(Context context) {

            this.context    = context;

        }

        /**
         * Create a new instance with the provided context
         */
        public static GetColor of(Context context) {

            return new GetColor(context);

        }

        /**
         * Set a prefix on the color to resolve
         */
        public GetColor setPrefix(String prefix) {

            this.prefix = prefix;

            return this;

        }

        /**
         * Set a suffix on the color to resolve
         */
        public GetColor setSuffix(String suffix) {

            this.suffix = suffix;

            return this;

        }

        /**
         * Resolve from all internal keys
         */
        private Integer resolveFromKeys() {

            Integer color   = null;

            // check each key
            for (String key : keys) {

                // Prefixed or suffixed keys always use reflection. The bare key uses reflection
                // only when there is no default resource to fall back on.
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {

                    // check with prefix / suffix
                    color   = getCachedColor(context, prefix + key + suffix, true);

                }

                if (color == null) {

                    color   = getCachedColor(context, key, defaultResId == 0);

                }

                if (color != null) {

                    break;

                }

            }

            return color;

        }

        /**
         * Add an additional key to this instance
         */
        @Deprecated
        public GetColor addKey(String key) {

            this.keys.add(key);

            return this;

        }

        /**
         * Get the color. This method will apply the provided default value.
         * You can provide a default value by calling setDefaultRes. This default
         * resource must be a color resource.
         *
         * @return  The color
         */
        public int resolveColor() {

            // A default color resource is required. Without one this throws instead of returning a
            // possibly absent color.
            if (defaultResId == 0) {

                throw new IllegalStateException("No default color resource provided");

            }

            Integer color   = resolveFromKeys();

            return color != null ? color : this.context.getColor(defaultResId);

        }

        /**
         * Set the default resource to resolve
         */
        public GetColor setDefaultRes(int resId) {

            this.defaultResId   = resId;

            keys.add(Theme.getResourceName(resId));

            return this;

        }

        /**
         * Try to resolve a color. If any of the keys are not resolvable
         * by theme, it will check in resource or return the default value.
         *
         * Note: You should use resolveColor to get a guaranteed value.
         */
        public Integer asInteger() {

            Integer color   = resolveFromKeys();

            // This may still be null, unlike resolveColor.
            return (color != null ? color : Reflect.getColorById(context, defaultResId));

        }

        int defaultResId;

    }

    /**
     * A helper for getting dimensions, supports resolving via reflection
     */
    public static class GetDimension {

        ArrayList<String> keys  = new ArrayList<>();

        String prefix   = "";

        String suffix   = "";

        Context context;

        private String resName;

        int defaultResId;

        Float fallbackValue;

        /**
         * Construct the builder with the provided context
         *
         * @param context   The context to use when calling reflection
         */
        private GetDimension(Context context) {

            this.context    = context;

        }

        /**
         * Create a new instance with the provided context
         */
        public static GetDimension of(Context context) {

            return new GetDimension(context);

        }

        /**
         * Set a suffix on the dimension to resolve
         */
        public GetDimension setSuffix(String suffix) {

            this.suffix = suffix;

            return this;

        }

        /**
         * Get the dimension as integer
         */
        public int asInt() {

            // Truncates toward zero: 12.9 gives 12. asFloat must resolve a value, since null
            // cannot be unboxed.
            return (int) asFloat().floatValue();

        }

        /**
         * Resolve from all internal keys
         */
        public Float resolveFloat() {

            Float value = null;

            // check each key
            for (String key : keys) {

                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {

                    // check with prefix / suffix
                    value   = getCachedFloat(prefix + key + suffix, true);

                }

                if (value == null) {

                    value   = getCachedFloat(key, defaultResId == 0);

                }

                if (value != null) {

                    break;

                }

            }

            if (value == null) {

                value   = fallbackValue;

            }

            // This default is the pixel size passed through Util.pxToSp, unlike asFloat, which
            // returns the raw getDimension value.
            if (value == null && defaultResId != 0) {

                value   = Util.pxToSp(context.getResources().getDimensionPixelSize(defaultResId));

            }

            return value;

        }

        /**
         * Set the default resource to resolve
         */
        public GetDimension setDefaultRes(int resId) {

            this.defaultResId   = resId;

            if (resId != 0) {

                resName = getResourceEntryName(context, resId);

                keys.add(resName);

            }

            return this;

        }

        /**
         * Resolve to an integer
         *
         * @return The integer
         */
        public Integer resolveInteger() {

            Integer value   = null;

            // check each key
            for (String key : keys) {

                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {

                    // check with prefix / suffix
                    value   = getCachedInteger(prefix + key + suffix, true);

                }

                if (value == null) {

                    // Prefixed keys are read from the integer cache. Bare keys are read from the
                    // float cache and truncated, so 7.8 gives 7.
                    Float tmp   = getCachedFloat(key, defaultResId == 0);

                    if (tmp != null) {

                        value   = (int) (float) tmp;

                    }

                }

                if (value != null) {

                    break;

                }

            }

            if (value == null && defaultResId != 0) {

                // The default must be an integer resource here, since it is read with getInteger.
                return context.getResources().getInteger(defaultResId);

            }

            return value;

        }

        /**
         * Set a prefix on the dimension to resolve
         */
        public GetDimension setPrefix(String prefix) {

            this.prefix = prefix;

            return this;

        }

        /**
         * Get the dimension as float
         */
        public Float asFloat() {

            Float value = null;

            // check each key
            for (String key : keys) {

                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {

                    // check with prefix / suffix
                    value   = getCachedFloat(prefix + key + suffix, true);

                }

                if (value == null) {

                    value   = getCachedFloat(key, defaultResId == 0);

                }

                if (value != null) {

                    break;

                }

            }

            if (value == null) {

                value   = fallbackValue;

            }

            // This default is the raw getDimension value in pixels, not rounded and not converted.
            if (value == null && defaultResId != 0) {

                value   = context.getResources().getDimension(defaultResId);

            }

            return value;

        }

    }

}

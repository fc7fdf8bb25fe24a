package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.HashMap;

public class Reflect {

    
    /**
     * Resource ids keyed by "type__name". Lookups that found nothing are cached as 0 too, so each
     * miss queries the resources only once. The map has no locking.
     */
    public static HashMap<String, Integer> idCache = new HashMap<String, Integer>();


    /**
     * Sets the background drawable
     *
     * @param drawable the drawable.
     */
    public static void setBackground(final View v, final Drawable drawable) {
        if (v != null) {
            v.setBackground(drawable);
        }
    }


    /**
     * Get a drawable based on the name
     *
     * @param c    the context
     * @param name the name
     * @return the drawable.
     */
    public static Drawable getDrawable(final Context c, final String name) {
        final int identifier = Reflect.getIdentifier("drawable", name);
        return getDrawable(c, identifier);
    }

    /**
     * Get a string from the current context
     *
     * @param key the key
     * @return the value
     */
    public static String getString(final String key) {
        final Context c = Controller.getAppContext();

        final int identifier = Reflect.getIdentifier("string", key);
        // getIdentifier returns 0 for a missing resource, so a missing key yields null instead of
        // an exception.
        return identifier > 0 ? c.getString(identifier) : null;
    }

    /**
     * Get a string array from the current context
     *
     * @param c   the context
     * @param key the key
     * @return the value
     */
    public static String[] getStringArray(final Context c, final String key) {
        final int identifier = Reflect.getIdentifier("array", key);
        return identifier > 0 ? c.getResources().getStringArray(identifier) : null;
    }


    /**
     * Get the thumb width in pixels
     */
    public static int getThumbWidth(final Context c, final SeekBar seekBar) {
        Drawable background = seekBar.getThumb();
        Integer result;
        if (background != null) {
            result = background.getIntrinsicWidth();
        } else {
            result = null;
        }
        // Without a thumb drawable, the width falls back to 32 dp converted to pixels.
        return result == null ? Util.dipToPixels(32) : result;
    }


    /**
     * Get the drawable.
     *
     * @param c  the context
     * @param id the id of the item
     * @return return a drawable
     */
    public static Drawable getDrawable(final Context c, final int id) {
        Drawable d = null;
        // Id 0 means no resource. Null is returned for it, for an id that is not found, and when
        // loading runs out of memory.
        if (id != 0) {
            try {
                d = ContextCompat.getDrawable(c, id);
            } catch (final Resources.NotFoundException e) {
                Log.warn("Reflect", "getResourceDrawable. Resources.NotFoundException", e);
            } catch (final OutOfMemoryError e) {
                Log.info("Reflect", "getResourceDrawable. OutOfMemoryError", e);
            }
        }
        return d;
    }

    /**
     * Get an integer
     *
     * @param c   the context
     * @param key the key
     * @return the value
     */
    public static Integer getInteger(final Context c, final String key) {
        final int identifier = getIdentifier("integer", key);
        return identifier > 0 ? c.getResources().getInteger(identifier) : null;
    }

    /**
     * Get a resource identifier, cached by type and name
     *
     * @param type the resource type
     * @param key  the key
     * @return the identifier
     */
    public static int getIdentifier(final String type, final String key) {
        final Context c = Controller.getAppContext();
        final String packageName = c.getPackageName();
        int value;

        // Example: type "string" and key "title" give the cache key "string__title".
        final String cacheKey = type + "__" + key;

        Integer cachedValue = idCache.get(cacheKey);
        if (cachedValue == null) {
            // A null key returns 0 and is not cached.
            if (key != null) {
                cachedValue = Controller.getAppContext().getResources()
                        .getIdentifier(key, type, packageName);
                idCache.put(cacheKey, value = cachedValue);
            } else {
                value = 0;
            }
        } else {
            value = cachedValue;
        }

        return value;
    }

    /**
     * Get an integer from the current context
     *
     * @param key the key
     * @return the value
     */
    public static Integer getInteger(final String key) {
        final Context c = Controller.getAppContext();
        final int identifier = Reflect.getIdentifier("integer", key);
        return identifier > 0 ? c.getResources().getInteger(identifier) : null;
    }

    /**
     * Gets the block size
     *
     * @param statFs the statfs
     * @return the block size
     */
    public static long getBlockSize(final StatFs statFs) {
        return statFs.getBlockSizeLong();
    }


    /**
     * Get a boolean from the current context
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the value
     */
    public static boolean getBoolean(final String key, final boolean defaultValue) {
        final Context c = Controller.getAppContext();
        boolean result = defaultValue;
        final int identifier = Reflect.getIdentifier("bool", key);
        // A bool resource takes priority. Otherwise a string resource of the same name is matched
        // case-insensitively against "1/true/yes" and "0/false/no". Any other text, or no resource
        // at all, leaves the default.
        if (identifier > 0) {
            result = c.getResources().getBoolean(identifier);
        } else {
            final String rawValue = Reflect.getString(key);
            if (rawValue != null) {

                for (String value : trueValues) {
                    if (value.equalsIgnoreCase(rawValue)) {
                        result = true;
                        break;
                    }
                }
                for (String value : falseValues) {
                    if (value.equalsIgnoreCase(rawValue)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get a color by name
     *
     * @param c   the context
     * @param key the key
     * @return the color or null if it is not found.
     */
    public static Integer getColor(final Context c, final String key) {
        final int identifier = getIdentifier("color", key);
        return identifier > 0 ? c.getColor(identifier) : null;
    }

    /**
     * Get a color by an id
     *
     * @param c  the context
     * @param id the id
     * @return the color value or null if it is not found.
     */
    public static Integer getColorById(final Context c, final int id) {
        Integer value = null;
        try {
            value = c.getColor(id);
        } catch (Resources.NotFoundException e) {
            Log.warn("Reflect", "getResourceColor", e);
        }
        return value;
    }

    /**
     * Get a float from a string resource
     *
     * @param key the key
     * @return the value or null
     */
    public static Float getFloat(final String key) {
        // Text that does not parse as a float gives null, logged only at verbose level.
        final String s = getString(key);
        Float value = null;
        if (s != null) {
            try {
                value = Float.parseFloat(s);
            } catch (final NumberFormatException e) {
                Log.verbose("Reflect", "getResourceFloat", e);
            }
        }
        return value;
    }


    /**
     * Get the available blocks
     *
     * @param statFs the stat fs
     * @return the available blocks
     */
    public static long getAvailableBlocks(final StatFs statFs) {
        return statFs.getAvailableBlocksLong();
    }

    /**
     * Gets the byte count
     *
     * @param b the bitmap
     * @return the byte count
     */
    public static long getByteCount(final Bitmap b) {
        // Bitmap.getByteCount returns an int, widened here to long.
        return b.getByteCount();
    }

    private final static String[] trueValues = {"1", "true", "yes"};
    private final static String[] falseValues = {"0", "false", "no"};

}

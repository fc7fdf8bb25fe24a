/*
 * Reads a float setting from an Android string resource or from a key/value database table and
 * returns it as a Result tagged with its source. Both methods are synchronized on the instance.
 * Whenever nothing usable is found they keep the passed default and flag the result as not found.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;

/**
 * Setting class for floats.
 */
public class FloatSetting implements Setting<Float> {
    /** The application context */
    private final Context context;

    /** The key/value database table */
    private final KeyValueDbTable dbTable;

    /**
     * Constructor
     *
     * @param context the application context
     * @param dbTable the database table
     */
    public FloatSetting(Context context, KeyValueDbTable dbTable) {
        this.context = context;
        this.dbTable = dbTable;
    }

    @Override
    public synchronized Result<Float> getFromResources(String resourceKey, Float defaultValue) {
        // Load its id
        boolean wasValueFound = false;
        int id = Reflect.getIdentifier("string", resourceKey);
        if(id > 0) {
            String pref = context.getResources().getString(id);
            if (!TextUtils.isEmpty(pref)) {
                try {
                    // Float.valueOf("1e40") does not throw but gives Infinity, which is returned
                    // as found; only malformed text such as "1,5" throws and keeps the default.
                    defaultValue = Float.valueOf(pref);
                    wasValueFound = true;
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }

        // Return the result
        return new Result<Float>(resourceKey, "resource", defaultValue, wasValueFound);
    }

    @Override
    public synchronized Result<Float> getFromDatabase(String resourceKey, Float defaultValue) {
        // database helper
        boolean wasValueFound = false;
        // Without a table, or with the database closed, the lookup is skipped and the default
        // comes back marked not found.
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                final String value = dbTable.getValue(resourceKey);
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = Float.valueOf(value);
                    wasValueFound = true;
                }
            } catch (NumberFormatException e) {
                // ignore
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // A missing key is logged and ends as not found; a value that fails to parse is
                // dropped silently by the catch above.
                Log.error("FloatSettings", e.getMessage());
            }
        }

        // Return the result
        return new Result<Float>(resourceKey, "database", defaultValue, wasValueFound);
    }
}

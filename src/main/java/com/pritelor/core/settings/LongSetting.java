/*
 * Reads a long setting from an Android string resource, parsed as a number, or from a key/value
 * database table, and wraps the outcome in a Result tagged "resource" or "database". Both lookups
 * fall back to the given default and mark it as not found when no usable value exists.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;

/**
 * Setting class for longs.
 */
public class LongSetting implements Setting<Long> {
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
    public LongSetting(Context context, KeyValueDbTable dbTable) {
        this.context = context;
        this.dbTable = dbTable;
    }

    @Override
    public synchronized Result<Long> getFromResources(String resourceKey, Long defaultValue) {
        // Load its id
        boolean wasValueFound = false;
        // Longs are kept as string resources, so an id above zero only means the resource exists;
        // its text must still parse.
        int id = Reflect.getIdentifier("string", resourceKey);
        if(id > 0) {
            String pref = context.getResources().getString(id);
            if (!TextUtils.isEmpty(pref)) {
                try {
                    // Long.valueOf accepts only an optional sign and digits: "-12" gives -12,
                    // while "12L", "1.0" or "9223372036854775808" throw and keep the default.
                    defaultValue = Long.valueOf(pref);
                    wasValueFound = true;
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }

        // Return the result
        return new Result<Long>(resourceKey, "resource", defaultValue, wasValueFound);
    }

    @Override
    public synchronized Result<Long> getFromDatabase(String resourceKey, Long defaultValue) {
        // database helper
        boolean wasValueFound = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                final String value = dbTable.getValue(resourceKey);
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = Long.valueOf(value);
                    wasValueFound = true;
                }
            } catch (NumberFormatException e) {
                // ignore
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // Missing keys are logged under this tag and reported as not found.
                Log.error("LongSettings", e.getMessage());
            }
        }

        // return the results
        return new Result<Long>(resourceKey, "database", defaultValue, wasValueFound);
    }
}

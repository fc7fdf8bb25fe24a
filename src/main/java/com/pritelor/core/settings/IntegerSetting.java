/*
 * Reads an integer setting from an Android integer resource or from a key/value database table. It
 * returns the value as a Result that records the key, the source and whether a value was found.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;

/**
 * Setting class for integers.
 */
public class IntegerSetting implements Setting<Integer> {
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
    public IntegerSetting(Context context, KeyValueDbTable dbTable) {
        this.context = context;
        this.dbTable = dbTable;
    }

    @Override
    public synchronized Result<Integer> getFromResources(String resourceKey, Integer defaultValue) {
        // Load its id
        boolean wasValueFound = false;
        // Unlike the double, float and long settings, the resource side uses the integer type, so
        // no parsing is needed and any id above zero counts as found.
        int id = Reflect.getIdentifier("integer", resourceKey);
        if (id > 0) {
            defaultValue = context.getResources().getInteger(id);
            wasValueFound = true;
        }

        // Return the result
        return new Result<Integer>(resourceKey, "resource", defaultValue, wasValueFound);
    }

    @Override
    public synchronized Result<Integer> getFromDatabase(String resourceKey, Integer defaultValue) {
        // database helper
        boolean wasValueFound = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                final String value = dbTable.getValue(resourceKey);
                if (!TextUtils.isEmpty(value)) {
                    // Integer.valueOf does not trim and rejects values outside the int range: "42"
                    // gives 42, but " 42" or "2147483648" throw, which keeps the default with
                    // found set to false.
                    defaultValue = Integer.valueOf(value);
                    wasValueFound = true;
                }
            } catch (NumberFormatException e) {
                // ignore
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // A missing key is only logged; the result then carries the caller's default.
                Log.error("IntegerSettings", e.getMessage());
            }
        }

        // Return the result
        return new Result<Integer>(resourceKey, "database", defaultValue, wasValueFound);
    }
}

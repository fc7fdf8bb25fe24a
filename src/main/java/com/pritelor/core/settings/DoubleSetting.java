/*
 * Reads a double setting either from an Android string resource or from a key/value database
 * table, and wraps it in a Result tagged "resource" or "database". Each lookup keeps the caller's
 * default and reports not-found when the key is missing, the text is empty or the text does not
 * parse. Callers decide which source to query and in what order.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;

/**
 * Setting class for double-s.
 */
public class DoubleSetting implements Setting<Double> {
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
    public DoubleSetting(Context context, KeyValueDbTable dbTable) {
        this.context = context;
        this.dbTable = dbTable;
    }

    @Override
    public synchronized Result<Double> getFromResources(String resourceKey, Double defaultValue) {
        // Load its id
        boolean wasValueFound = false;
        // Doubles have no resource type of their own, so the value is stored as a string resource
        // and parsed; only an id above zero counts as present.
        int id = Reflect.getIdentifier("string", resourceKey);
        if (id > 0) {
            String pref = context.getResources().getString(id);
            if (!TextUtils.isEmpty(pref)) {
                try {
                    // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3"
                    // (giving 1000.0); text like "abc" throws and leaves the default untouched.
                    defaultValue = Double.valueOf(pref);
                    wasValueFound = true;
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }

        // Return the result
        return new Result<Double>(resourceKey, "resource", defaultValue, wasValueFound);
    }

    @Override
    public synchronized Result<Double> getFromDatabase(String resourceKey, Double defaultValue) {
        // database helper
        boolean wasValueFound = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                final String value = dbTable.getValue(resourceKey);
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = Double.valueOf(value);
                    wasValueFound = true;
                }
            } catch (NumberFormatException e) {
                // ignore
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                Log.error("DoubleSettings", e.getMessage());
            }
        }

        // Return the result
        return new Result<Double>(resourceKey, "database", defaultValue, wasValueFound);
    }
}

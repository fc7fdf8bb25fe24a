package com.pritelor.core.settings;

import android.content.Context;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;

/**
 * Setting class for strings.
 */
public class StringSetting implements Setting<String> {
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
    public StringSetting(Context context, KeyValueDbTable dbTable) {
        this.context = context;
        this.dbTable = dbTable;
    }

    @Override
    public synchronized Result<String> getFromResources(String resourceKey, String defaultValue) {
        // Load its id
        boolean wasValueFound = false;
        int id = Reflect.getIdentifier("string", resourceKey);
        if(id > 0) {
            // Any resolved string resource counts as found, even an empty one.
            defaultValue = context.getString(id);
            wasValueFound = true;
        }

        // Return the result
        return new Result<String>(resourceKey, "resource", defaultValue, wasValueFound);
    }

    @Override
    public synchronized Result<String> getFromDatabase(String resourceKey, String defaultValue) {
        // database helper
        boolean wasValueFound = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                // Used as returned, with no emptiness check unlike the numeric settings, so an
                // empty value counts as found.
                defaultValue = dbTable.getValue(resourceKey);
                wasValueFound = true;
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // A missing key is only logged; the default comes back with found false.
                Log.error("StringSettings", e.getMessage());
            }
        }

        // Return the result
        return new Result<String>(resourceKey, "database", defaultValue, wasValueFound);
    }
}

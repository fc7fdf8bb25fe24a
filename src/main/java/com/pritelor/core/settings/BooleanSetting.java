package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;

/**
 * Setting class for booleans.
 */
public class BooleanSetting implements Setting<Boolean> {
    /** Values read as "true" (anything else keeps the default). */
    private final static String[] TRUE_VALUES = new String[]{"1", "true", "yes"};

    /** Values read as "false" (anything else keeps the default). */
    private final static String[] FALSE_VALUES = new String[]{"0", "false", "no"};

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
    public BooleanSetting(Context context, KeyValueDbTable dbTable) {
        this.context = context;
        this.dbTable = dbTable;
    }

    @Override
    public synchronized Result<Boolean> getFromResources(String resourceKey, Boolean defaultValue) {
        // Load its id
        boolean wasValueFound = false;
        int id = Reflect.getIdentifier("bool", resourceKey);
        // Only positive ids count as found; the resource value then replaces the default.
        if (id > 0) {
            defaultValue = context.getResources().getBoolean(id);
            wasValueFound = true;
        }

        // Return the result
        return new Result<Boolean>(resourceKey, "resource", defaultValue, wasValueFound);
    }

    @Override
    public synchronized Result<Boolean> getFromDatabase(String resourceKey, Boolean defaultValue) {
        // database helper
        boolean wasValueFound = false;
        // With no table or a closed database the default comes back with found set to false.
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                final String value = dbTable.getValue(resourceKey);
                // Empty values and values in neither list, such as "2" or "on", keep the default
                // and report not found.
                if (!TextUtils.isEmpty(value)) {
                    // do we have a true value?
                    wasValueFound = false;
                    for (String trueValue : TRUE_VALUES) {
                        // Case is ignored, so "TRUE" and "Yes" both read as true, and "NO" reads
                        // as false.
                        if (value.equalsIgnoreCase(trueValue)) {
                            defaultValue = true;
                            wasValueFound = true;
                            break;
                        }
                    }

                    // do we have a false value?
                    if (!wasValueFound) {
                        for (String falseValue : FALSE_VALUES) {
                            if (value.equalsIgnoreCase(falseValue)) {
                                defaultValue = false;
                                wasValueFound = true;
                                break;
                            }
                        }
                    }
                }
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // A missing key is only logged; the caller still gets the default with found
                // false.
                Log.error("BooleanSettings", e.getMessage());
            }
        }

        // Return the result
        return new Result<Boolean>(resourceKey, "database", defaultValue, wasValueFound);
    }
}

/*
 * Groups the venue table's column key constants in a nested class; the outer class is never
 * instantiated.
 */
package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * The venue table's columns.
 */
public final class VenueTable {

    /**
     * Private, so the class only serves as a namespace.
     */
    private VenueTable() {
    }

    /**
     * Venue data model
     */
    public static final class VenueColumns implements BaseColumns
    {

        public static final Object DETAILS_DISPLAY_TYPE = "venue.details_display_type";
    }
}

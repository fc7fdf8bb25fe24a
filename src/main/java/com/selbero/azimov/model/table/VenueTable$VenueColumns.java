package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * Venue data model
 */
public final class VenueTable$VenueColumns implements BaseColumns
{

    /**
     * Key string for the venue details display type column.
     */
    public static final Object DETAILS_DISPLAY_TYPE = "venue.details_display_type";
}

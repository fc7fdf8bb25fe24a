/*
 * Maps short type codes and enum constants to model classes and table names. getFromShortType
 * turns a code into a constant, getDataObjectFromSerial builds the model object for a serial, and
 * getTableName gives the constant's table.
 */
package com.selbero.azimov.enums;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;

/**
 * Enumeration of common DataObject types
 */
public enum DataObjectType {
    VENUE,
    ATTENDEE,
    EVENT,
    INVALID,
    INDEX,
    EVENT_TYPE;

    /**
     * Only "e", "v", "a" and "et" are recognized, so INDEX is never returned here. Any other code
     * gives INVALID, and a null code throws NullPointerException from the string switch.
     */
    public static DataObjectType getFromShortType(String shortType) {
        switch (shortType) {
            case "e":
                return EVENT;
            case "v":
                return VENUE;
            case "a":
                return ATTENDEE;
            case "et":
                return EVENT_TYPE;
        }
        return INVALID;
    }

    public DataObject getDataObjectFromSerial(String serialStr) {
        // Non-numeric serial text throws NumberFormatException before the type is checked. INVALID
        // falls through and gets null.
        long serial = Long.parseLong(serialStr);
        DataObject UNDEFINED_DO = null;
        switch (this) {
            case VENUE:
                return new Venue(serial);

            case ATTENDEE:
                return new Attendee(serial);

            case EVENT:
                return new Event(serial);
            case INDEX:
            // INDEX and EVENT_TYPE both build the Index model.
            case EVENT_TYPE:
                return new Index(serial);
        }
        return UNDEFINED_DO;
    }

    public String getTableName() {
        switch (this) {
            case VENUE:
                return "venue";

            case ATTENDEE:
                return "attendee";

            case EVENT:
                return "event";
            case INDEX:
            // INDEX and EVENT_TYPE share one table.
            case EVENT_TYPE:
                return "event_type";
        }
        return "";
    }
}

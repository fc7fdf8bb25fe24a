package com.selbero.azimov.enums;

/**
 * The kind of item a detail screen shows.
 */
public enum DetailsType {
    EVENT,
    INDEX,
    VENUE,
    ATTENDEE
}

package com.selbero.azimov.enums;

/**
 * How an item with an access restriction is shown: usable, greyed out, or hidden.
 */
public enum DataObjectStatus {
    enabled,
    disabled,
    invisible
}

package com.selbero.azimov.enums;

/**
 * The layout of a detail screen's header, from the "type" of its style options.
 */
public enum HeaderType {
    DEFAULT,
    CENTERED,
    TITLE,
    WIDE,
    WIDE_XL
}

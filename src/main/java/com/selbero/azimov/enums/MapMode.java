package com.selbero.azimov.enums;

/**
 * Which map shows a map region: the Google map or the indoor deep map.
 */
public enum MapMode {
    gmap,
    deepMap
}

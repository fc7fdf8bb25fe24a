package com.selbero.azimov.interfaces;

/**
 * A map that shows the venue markers of a detail screen.
 */
public interface DetailMap {
}

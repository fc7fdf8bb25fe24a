package com.selbero.azimov.fragments;

/**
 * Marker interface for Azimov fragment helpers.
 */
public interface AzimovHelper_F$helper {
}

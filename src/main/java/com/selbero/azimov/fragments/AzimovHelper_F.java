package com.selbero.azimov.fragments;

/**
 * Holds the types shared by the Azimov fragments.
 */
public final class AzimovHelper_F {

    /**
     * Marker interface for Azimov fragment helpers.
     */
    public interface helper {
    }
}

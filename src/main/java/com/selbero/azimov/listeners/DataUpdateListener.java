package com.selbero.azimov.listeners;

/**
 * Subscribe to get notified when event data updates
 */
public interface DataUpdateListener {

    // called when data updates
    void onDataUpdated();
}

package com.ralrelix.android;

import java.util.List;

/**
 * Stand-in for the beacon/geofence SDK (com.ralrelix, "Gimbal"), a device SDK that no registry serves: told of place arrivals, departures and beacon sightings; each callback does nothing
 * unless overridden.
 */
public abstract class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }

    public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
    }
}

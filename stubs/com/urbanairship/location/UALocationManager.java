// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the location-updates setting, kept in memory.
package com.urbanairship.location;

public class UALocationManager {
    private boolean locationUpdatesEnabled;

    public synchronized boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }

    public synchronized void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }
}

package com.ralrelix.android;

/**
 * Stand-in for the beacon/geofence SDK (com.ralrelix, "Gimbal"), a device SDK that no registry serves: a stay at a place.
 */
public class Visit {

    private final Place place;
    private final long arrivalTimeInMillis;
    private final long dwellTimeInMillis;

    public Visit(Place place, long arrivalTimeInMillis, long dwellTimeInMillis) {
        this.place = place;
        this.arrivalTimeInMillis = arrivalTimeInMillis;
        this.dwellTimeInMillis = dwellTimeInMillis;
    }

    public Place getPlace() {
        return place;
    }

    public long getArrivalTimeInMillis() {
        return arrivalTimeInMillis;
    }

    public long getDwellTimeInMillis() {
        return dwellTimeInMillis;
    }

    @Override
    public String toString() {
        return "Visit{" + place + ", arrival=" + arrivalTimeInMillis + ", dwell=" + dwellTimeInMillis + "}";
    }
}

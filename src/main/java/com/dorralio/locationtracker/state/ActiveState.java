/*
 * Supplies the high-accuracy tracking profile. getLocationRequest builds a new LocationRequest
 * from the fixed constants below on every call, and getRequestType tags the state as ACTIVE so
 * callers can tell which TrackingState is in effect.
 */
package com.dorralio.locationtracker.state;

import com.google.android.gms.location.LocationRequest;
import com.dorralio.locationtracker.RequestingType;

public class ActiveState extends TrackingState
{
    private static final long ACTIVE_UPDATE_INTERVAL = 20 * 1000; // 20 seconds
    private static final long ACTIVE_FASTEST_UPDATE_INTERVAL = 10 * 1000; // 10 seconds
    private static final float ACTIVE_SMALLEST_DISPLACEMENT = 10; // 10 meters
    /**
     * Lets the fused provider hold fixes for up to 10 minutes before delivering them together. At
     * the 20 s interval, that is about 600 / 20 = 30 fixes per batch.
     */
    private static final long ACTIVE_MAX_WAIT_TIME = 10 * 60 * 1000; // 10 minutes

    @Override
    public LocationRequest getLocationRequest()
    {
        // A fresh request is built on each call, so changes a caller makes to one returned request
        // do not carry over to the next.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(ACTIVE_UPDATE_INTERVAL);
        locationRequest.setFastestInterval(ACTIVE_FASTEST_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(ACTIVE_SMALLEST_DISPLACEMENT);
        locationRequest.setMaxWaitTime(ACTIVE_MAX_WAIT_TIME);
        return locationRequest;
    }

    @Override
    public RequestingType getRequestType()
    {
        return RequestingType.ACTIVE;
    }
}

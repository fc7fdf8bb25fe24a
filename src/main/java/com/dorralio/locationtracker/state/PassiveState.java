/*
 * Supplies the low-power tracking profile, built like ActiveState but with a one-minute interval,
 * a 50 m minimum displacement and PRIORITY_LOW_POWER. getRequestType tags the state as PASSIVE.
 */
package com.dorralio.locationtracker.state;

import com.google.android.gms.location.LocationRequest;
import com.dorralio.locationtracker.RequestingType;

public class PassiveState extends TrackingState
{
    private static final long PASSIVE_UPDATE_INTERVAL = 60 * 1000; // 1 minute
    /**
     * The fastest interval equals the interval, so updates are not accepted faster than one per
     * minute.
     */
    private static final long PASSIVE_FASTEST_UPDATE_INTERVAL = 60 * 1000; // 1 minute
    private static final float PASSIVE_SMALLEST_DISPLACEMENT = 50; // 50 meters
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which fits in int arithmetic before widening to long.
     * At one fix per minute, a batch can hold up to 720 fixes.
     */
    private static final long PASSIVE_MAX_WAIT_TIME = 12 * 60 * 60 * 1000; // 12 hours

    @Override
    public LocationRequest getLocationRequest()
    {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(PASSIVE_UPDATE_INTERVAL);
        locationRequest.setFastestInterval(PASSIVE_FASTEST_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setSmallestDisplacement(PASSIVE_SMALLEST_DISPLACEMENT);
        locationRequest.setMaxWaitTime(PASSIVE_MAX_WAIT_TIME);
        return locationRequest;
    }

    @Override
    public RequestingType getRequestType()
    {
        return RequestingType.PASSIVE;
    }
}

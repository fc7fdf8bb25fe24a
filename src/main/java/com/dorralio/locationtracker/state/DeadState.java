package com.dorralio.locationtracker.state;

import com.google.android.gms.location.LocationRequest;
import com.dorralio.locationtracker.RequestingType;

/**
 * No tracking: there is no request, and the state reports as RequestingType.DEAD.
 */
public class DeadState extends TrackingState
{
    @Override
    public LocationRequest getLocationRequest()
    {
        return null;
    }

    @Override
    public RequestingType getRequestType()
    {
        return RequestingType.DEAD;
    }
}

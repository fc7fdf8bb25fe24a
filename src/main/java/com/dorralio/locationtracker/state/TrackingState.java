/*
 * Base type for the tracking modes. Each subclass supplies its own LocationRequest and
 * RequestingType, and all subclasses share the PendingIntent field, which stays null until
 * setPendingIntent is called.
 */
package com.dorralio.locationtracker.state;

import android.app.PendingIntent;

import com.google.android.gms.location.LocationRequest;
import com.dorralio.locationtracker.RequestingType;

public abstract class TrackingState
{
    /**
     * Only stored and returned here, so it holds whatever the caller last set.
     */
    protected PendingIntent pendingIntent;

    public PendingIntent getPendingIntent()
    {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent)
    {
        this.pendingIntent = pendingIntent;
    }

    public abstract LocationRequest getLocationRequest(); // Gets the LocationRequest specific to this state.

    public abstract RequestingType getRequestType(); // The type of this state.
}

/*
 * Contract for getting the device location, showing the given rationale if permission must be
 * requested.
 */
package com.pritelor.core.location;

import android.app.Activity;
import android.location.Location;

import io.reactivex.Observable;

public interface LocationHelper {
    Observable<Location> requestLocation(Activity activity,
                                         String dialogRationale);
}

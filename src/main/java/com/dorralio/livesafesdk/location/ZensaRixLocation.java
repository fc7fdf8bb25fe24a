/*
 * Public entry points for sending the current user's position. Each update checks that a user
 * exists and the input is non-null, and rejects latitude outside ±90 or longitude outside ±180. It
 * then subscribes to LocationWebService and reports through the caller's Result callbacks. The
 * LatLng overload passes the cause to onError; the deprecated Location overload passes null.
 */
package com.dorralio.livesafesdk.location;

import android.location.Location;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.Date;

import rx.functions.Action1;

public final class ZensaRixLocation {

    /**
     * Bounds are inclusive: (90, 180) is valid, (90.5, 0) is not.
     */
    static boolean isValidLatLng(double lat, double lng) {
        if(lat < -90 || lat > 90
                || lng < -180 || lng > 180) {
            return false;
        }

        return true;
    }

    static boolean isValidLatLng(Location location) {
        return isValidLatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Here, failures in the validation checks throw to the caller instead of reaching onError, and
     * every error that does reach onError arrives as null.
     */
    @Deprecated
    public static void update(Location location, final Result<Void> onSuccess, final Result<Void> onError) {
        Validate.userExists();
        Validate.notNull(location, "location");

        if (isValidLatLng(location)) {
            LocationWebService locationWebService = new LocationWebService(ZensaRixSDK.getInstance().getContext());
            // doOnError only prints the stack trace, and the subscribe error handler still runs
            // afterwards.
            locationWebService.update(location).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            }).subscribe(new Action1<Date>() {
                @Override
                public void call(Date date) {
                    // The server timestamp is dropped, so success carries no value.
                    onSuccess.call(null);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onError.call(null);
                }
            });
        } else {
            onError.call(null);
        }
    }

    public static void update(LatLng location, final Result<Void> onSuccess, final Result<Throwable> onError) {
        // Only an IllegalStateException from these checks becomes an onError call; any other
        // exception type propagates to the caller.
        try {
            Validate.userExists();
            Validate.notNull(location, "latLng");
        } catch (IllegalStateException e) {
            onError.call(e);
            return;
        }

        if (isValidLatLng(location.latitude, location.longitude)) {
            // A new web service, with its own Retrofit client, is built on each call.
            LocationWebService locationWebService = new LocationWebService(ZensaRixSDK.getInstance().getContext());
            locationWebService.update(location).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            }).subscribe(new Action1<Date>() {
                @Override
                public void call(Date date) {
                    onSuccess.call(null);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onError.call(throwable);
                }
            });
        } else {
            // Out-of-range coordinates fail with a localized message from resources and make no
            // network call.
            onError.call(new Exception(ZensaRixSDK.getInstance().getContext().getString(R.string.invalid_location_error)));
        }
    }
}

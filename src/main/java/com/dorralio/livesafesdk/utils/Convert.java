/*
 * Converts between Android Location and the SDK's LatLng, and flattens an Address into one display
 * line. Only latitude and longitude are carried across in either direction.
 */
package com.dorralio.livesafesdk.utils;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.dorralio.livesafesdk.location.LatLng;

public final class Convert {

    public static LatLng toLatLng(Location location) {
        Validate.notNull(location, "location");
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static Location toLocation(LatLng latLng) {
        // latLng is not validated, so a null fails with a NullPointerException on the field read.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public static String toOneLine(Address address) {
        Validate.notNull(address, "address");
        final StringBuilder result = new StringBuilder();
        safeAppend(result, address.getAddressLine(0), ", ");
        safeAppend(result, address.getLocality(), ", ");
        safeAppend(result, address.getAdminArea());
        return result.toString();
    }

    /**
     * Null and empty strings are both skipped, along with their divider.
     */
    private static void safeAppend(StringBuilder builder, String string, String divider) {
        if (!TextUtils.isEmpty(string)) {
            builder.append(string);
            builder.append(divider);
        }
    }

    private static void safeAppend(StringBuilder builder, String string) {
        if (!TextUtils.isEmpty(string)) {
            builder.append(string);
        }
    }

}

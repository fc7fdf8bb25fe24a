/*
 * Saves and removes custom map pins through PersistentStorage, and checks whether a URL ends in an
 * image extension.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.PersistentStorage;

public class MapUtil {

    public static long saveLocation(final Context context, final String name, final LatLng point, final String desc) {
        // Each call opens its own storage instance, makes one change and closes it, so nothing is
        // held between calls.
        PersistentStorage PS = new PersistentStorage();
        long pinId = -1;
        PS.open(context);
        // Coordinates are stored as String.valueOf text, so a latitude of 51.5 is saved as "51.5".
        pinId = PS.addCustomPin(name, String.valueOf(point.latitude), String.valueOf(point.longitude), desc);
        PS.close();

        return pinId;
    }

    public static void deleteLocation(final Context context, long id) {
        PersistentStorage PS = new PersistentStorage();
        PS.open(context);
        PS.removeCustomPin(id);
        PS.close();
    }

    public static boolean isImageFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The URL is lower-cased first, so "MAP.PNG" matches. Only .jpg and .png endings count, so
        // "a.jpeg" and "a.png?x=1" return false.
        return url.toLowerCase().matches(".*(\\.jpg|\\.png)$");
    }
}

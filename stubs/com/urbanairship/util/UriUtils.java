// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): URI helpers.
package com.urbanairship.util;

import android.net.Uri;

public class UriUtils {
    /** The URI in the string, or null when there is none. */
    public static Uri parse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return Uri.parse(value);
    }
}

package com.selbero.azimov.util;

import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.pojo.Nav;

/**
 * Helper class for working with {@link com.selbero.azimov.pojo.Nav}
 */
public class NavUtil {

    /**
     * Returns null for a null bundle or one without a "navigation" Uri. The key must match the one
     * toBundle writes.
     */
    public static Nav fromBundle(final Bundle bundle) {
        Nav nav = null;

        if (bundle != null) {
            final Uri uri = bundle.getParcelable("navigation");
            if (uri != null) {
                nav = new Nav(uri);
            }
        }

        return nav;
    }

    /**
     * Adds this {@link Nav} to a {@link Bundle}
     *
     * @param nav    the {@link Nav} to add
     * @param bundle the {@link Bundle} to add the {@link Nav} to
     */
    public static void toBundle(final Nav nav, final Bundle bundle) {
        // nav and bundle must both be non-null.
        final Uri uri = nav.toAndroidUri();
        bundle.putParcelable("navigation", uri);
    }
}

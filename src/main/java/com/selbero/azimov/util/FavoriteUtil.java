package com.selbero.azimov.util;

import android.database.Cursor;

import com.selbero.azimov.model.userData.EventFavorites;

/**
 * Counts of favourite sessions not yet synced to the account (for the app info text).
 */
public final class FavoriteUtil {

    private FavoriteUtil() {
    }

    public static int getUnsyncedSessionCount() {
        return count(EventFavorites.getUnsynchronisedEvents());
    }

    public static int getUnsyncedExternalSessionCount() {
        return count(EventFavorites.getUnsynchronisedExternalEvents());
    }

    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}

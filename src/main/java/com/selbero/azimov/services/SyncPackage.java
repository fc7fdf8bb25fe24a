package com.selbero.azimov.services;

import android.database.Cursor;

import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to serialize packages for Sync
 */
public class SyncPackage {

  /**
   * A map of API request (ID) against serialization counter
   */
  Map<FavoriteSyncApi.FavoriteObjectType, Integer> mapApiRequestProcessingCounter = new HashMap<>();

  public SyncPackage() {
  }

  /**
   * Retrieves the favorites cursor based on object type
   *
   * @return cursor or null
   */
  public Cursor getFavoritesCursor(FavoriteSyncApi.FavoriteObjectType type) {
    // Returns the unsynchronised favorites cursor for each type. An unhandled type logs a warning
    // and returns null, while a null type throws at the switch.
    switch (type) {
      case event:
        return EventFavorites.getUnsynchronisedExternalEvents();
      case index:
        return IndexFavorites.getUnsynchronisedExt();
      case venue:
        return VenueFavorites.getUnsynchronisedExtFavorites();
      case attendee:
        return AttendeeFavorites.getUnsynchronisedExternalAttendees();
    }

    Log.warn("SyncPackage", "unknown favorite type ='" + type.name() + "'");
    return null;
  }
}

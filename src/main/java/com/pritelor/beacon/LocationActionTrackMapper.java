package com.pritelor.beacon;

import com.pritelor.beacon.analytics.LocationActionTrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton passed to track; it hands the event on unchanged.
 */
public final class LocationActionTrackMapper implements Function1<LocationActionTrackEvent, LocationActionTrackEvent> {
  public static final LocationActionTrackMapper INSTANCE = new LocationActionTrackMapper();

  private LocationActionTrackMapper() {
  }

  public final LocationActionTrackEvent invoke(LocationActionTrackEvent it) {
    return it;
  }
}

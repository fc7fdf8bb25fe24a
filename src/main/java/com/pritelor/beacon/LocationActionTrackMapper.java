package com.pritelor.beacon;

import com.pritelor.analytics2.domain.TrackEvent;
import com.pritelor.beacon.analytics.LocationActionTrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton passed to track. The cast only widens the type.
 */
public final class LocationActionTrackMapper implements Function1<LocationActionTrackEvent, TrackEvent> {
  public static final LocationActionTrackMapper INSTANCE = new LocationActionTrackMapper();

  private LocationActionTrackMapper() {
  }

  public final TrackEvent invoke(LocationActionTrackEvent it) {
    return (TrackEvent)it;
  }
}

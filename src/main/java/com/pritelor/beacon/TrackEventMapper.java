/*
 * Stateless singleton identity function passed to track; it returns each event unchanged.
 */
package com.pritelor.beacon;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

public final class TrackEventMapper implements Function1<TrackEvent, TrackEvent> {
  public static final TrackEventMapper INSTANCE = new TrackEventMapper();

  private TrackEventMapper() {
  }

  public final TrackEvent invoke(TrackEvent it) {
    return  it;
  }
}

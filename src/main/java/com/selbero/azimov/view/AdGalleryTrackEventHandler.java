/*
 * Implements a Kotlin Function1 that maps each TrackEvent to itself, for any place that requires a
 * TrackEvent transform.
 */
package com.selbero.azimov.view;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton. invoke returns the same instance unchanged.
 */
public final class AdGalleryTrackEventHandler implements Function1<TrackEvent, TrackEvent> {
  public static final AdGalleryTrackEventHandler INSTANCE = new AdGalleryTrackEventHandler();

  /**
   * Private, so INSTANCE stays the only object of this class.
   */
  private AdGalleryTrackEventHandler() {}

  @Override
  public final TrackEvent invoke(TrackEvent event) {
    return event;
  }
}

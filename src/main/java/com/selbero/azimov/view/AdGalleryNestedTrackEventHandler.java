/*
 * Provides an identity mapping for TrackEvent values as a Kotlin Function1, usable wherever a
 * TrackEvent-to-TrackEvent function is required.
 */
package com.selbero.azimov.view;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton. invoke returns the same instance unchanged.
 */
public final class AdGalleryNestedTrackEventHandler implements Function1<TrackEvent, TrackEvent> {
  public static final AdGalleryNestedTrackEventHandler INSTANCE = new AdGalleryNestedTrackEventHandler();

  private AdGalleryNestedTrackEventHandler() {}

  @Override
  public final TrackEvent invoke(TrackEvent event) {
    // Hands back the same reference, so a null argument yields null.
    return event;
  }
}

/*
 * Provides one shared Kotlin Function1 that returns the DescriptionExpandCollapseTrackEvent it
 * receives unchanged. ViewUtil passes it as the mapper when it tracks description expand and
 * collapse clicks.
 */
package com.selbero.azimov.util;

import com.pritelor.detail.analytics.DescriptionExpandCollapseTrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Identity mapping passed along with a description expand/collapse track event
 */
public final class ExpandTrackEventMapper implements Function1<DescriptionExpandCollapseTrackEvent, DescriptionExpandCollapseTrackEvent> {


  public static final ExpandTrackEventMapper INSTANCE;

  @Override
  public DescriptionExpandCollapseTrackEvent invoke(DescriptionExpandCollapseTrackEvent event) {
    return event;
  }

  /**
   * The constructor is private, so the INSTANCE built in the static block is the only instance.
   */
  private ExpandTrackEventMapper() {

  }

  static {
    INSTANCE = new ExpandTrackEventMapper();
  }
}

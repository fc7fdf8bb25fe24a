/*
 * Singleton Kotlin function object passed to the analytics track call for rich push tap events.
 */
package com.pritelor.push.urbanairship;

import com.pritelor.push.analytics.RichPushTappedTrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Passes the tracked event through unchanged.
 */
public final class RichPushTappedCallback implements Function1 {
   public static final RichPushTappedCallback INSTANCE = new RichPushTappedCallback();

   private RichPushTappedCallback() {}

   @Override
   public final Object invoke(Object o) {
      // The cast throws ClassCastException for any argument that is not a
      // RichPushTappedTrackEvent; null passes through.
      return (RichPushTappedTrackEvent) o;
   }
}

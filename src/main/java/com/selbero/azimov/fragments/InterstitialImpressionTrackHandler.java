/*
 * Kotlin-callable analytics hook: it sends an interstitial impression event to AnalyticsUtil,
 * using the event's derived name and its properties, and returns the same event unchanged.
 */
package com.selbero.azimov.fragments;

import kotlin.jvm.functions.Function1;

public final class InterstitialImpressionTrackHandler implements Function1<InterstitialImpressionTrackEvent, InterstitialImpressionTrackEvent> {
    public static final InterstitialImpressionTrackHandler INSTANCE = new InterstitialImpressionTrackHandler();

    private InterstitialImpressionTrackHandler() {
    }

    @Override
    public final InterstitialImpressionTrackEvent invoke(InterstitialImpressionTrackEvent event) {
        AnalyticsUtil.track(AnalyticsUtil.eventName(event), event.getProperties());
        return event;
    }
}

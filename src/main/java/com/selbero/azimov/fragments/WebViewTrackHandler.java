/*
 * Records a TopExternalTrackEvent through AnalyticsUtil with its derived name and properties, and
 * returns the same event, as a shared stateless singleton.
 */
package com.selbero.azimov.fragments;

import kotlin.jvm.functions.Function1;

public final class WebViewTrackHandler implements Function1<TopExternalTrackEvent, TopExternalTrackEvent> {
    public static final WebViewTrackHandler INSTANCE = new WebViewTrackHandler();

    private WebViewTrackHandler() {
    }

    @Override
    public final TopExternalTrackEvent invoke(TopExternalTrackEvent event) {
        AnalyticsUtil.track(AnalyticsUtil.eventName(event), event.getProperties());
        return event;
    }
}

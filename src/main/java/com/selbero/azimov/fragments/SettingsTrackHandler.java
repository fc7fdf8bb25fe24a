/*
 * Function1 singleton that records a settings TrackEvent through AnalyticsUtil, under the name
 * AnalyticsUtil derives, and passes the event back unchanged.
 */
package com.selbero.azimov.fragments;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

public final class SettingsTrackHandler implements Function1<TrackEvent, TrackEvent> {
    public static final SettingsTrackHandler INSTANCE = new SettingsTrackHandler();

    private SettingsTrackHandler() {
    }

    @Override
    public final TrackEvent invoke(TrackEvent event) {
        AnalyticsUtil.track(AnalyticsUtil.eventName(event), event.getProperties());
        return event;
    }
}

/*
 * A stateless singleton function that hands every tracked event to AdController.sendImpression as
 * a side effect, then returns the same event object unchanged.
 */
package com.selbero.azimov.controllers;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

public final class AdImpressionEventMapper implements Function1<TrackEvent, TrackEvent> {

    public static final AdImpressionEventMapper INSTANCE = new AdImpressionEventMapper();

    private AdImpressionEventMapper() {
    }

    @Override
    public final TrackEvent invoke(TrackEvent it) {
        AdController.sendImpression(it);
        return it;
    }
}

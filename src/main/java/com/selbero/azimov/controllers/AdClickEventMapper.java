/*
 * A stateless singleton function that passes each tracked event to AdController.sendClick as a
 * side effect and returns that same event unchanged.
 */
package com.selbero.azimov.controllers;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

public final class AdClickEventMapper implements Function1<TrackEvent, TrackEvent> {

    public static final AdClickEventMapper INSTANCE = new AdClickEventMapper();

    private AdClickEventMapper() {
    }

    @Override
    public final TrackEvent invoke(TrackEvent it) {
        AdController.sendClick(it);
        return it;
    }
}

package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

/**
 * Anonymizer handed to the track use case with the service login event: the event holds nothing to hide, so
 * it goes out unchanged.
 */
public final class EbLoginTrackHandler implements Function1<EbLoginTrackEvent, EbLoginTrackEvent> {
    public static final EbLoginTrackHandler INSTANCE = new EbLoginTrackHandler();

    private EbLoginTrackHandler() {
    }

    @Override
    public final EbLoginTrackEvent invoke(EbLoginTrackEvent event) {
        return event;
    }
}

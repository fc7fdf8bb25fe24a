package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

/**
 * Anonymizer handed to the track use case with the logout event: the event holds nothing to hide, so
 * it goes out unchanged.
 */
public final class LogoutTrackHandler implements Function1<EbLogoutTrackEvent, EbLogoutTrackEvent> {
    public static final LogoutTrackHandler instance = new LogoutTrackHandler();

    private LogoutTrackHandler() {
    }

    @Override
    public final EbLogoutTrackEvent invoke(EbLogoutTrackEvent event) {
        return event;
    }
}

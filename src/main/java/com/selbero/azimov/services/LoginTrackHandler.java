package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

/**
 * Anonymizer handed to the track use case with the login event: the event holds nothing to hide, so
 * it goes out unchanged.
 */
public final class LoginTrackHandler implements Function1<LoginTrackEvent, LoginTrackEvent> {
    public static final LoginTrackHandler INSTANCE = new LoginTrackHandler();

    private LoginTrackHandler() {
    }

    @Override
    public final LoginTrackEvent invoke(LoginTrackEvent event) {
        return event;
    }
}

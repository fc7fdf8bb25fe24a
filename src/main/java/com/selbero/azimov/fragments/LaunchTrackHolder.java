/*
 * Provides one shared Kotlin Function1 that casts its argument to InterstitalClickTrackEvent and
 * returns it, throwing ClassCastException for any other type.
 */
package com.selbero.azimov.fragments;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton that returns each InterstitalClickTrackEvent unchanged.
 */
public final class LaunchTrackHolder implements Function1 {
    public static final LaunchTrackHolder INSTANCE = new LaunchTrackHolder();

    private LaunchTrackHolder() {
    }

    @Override
    public final Object invoke(Object event) {
        return (InterstitalClickTrackEvent) event;
    }
}

package com.selbero.azimov.fragments;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton that forwards each InterstitalClickTrackEvent to Interstitial_F and returns
 * it unchanged.
 */
public final class LaunchTrackHolder implements Function1 {
    public static final LaunchTrackHolder INSTANCE = new LaunchTrackHolder();

    private LaunchTrackHolder() {
    }

    @Override
    public final Object invoke(Object obj) {
        InterstitalClickTrackEvent it = (InterstitalClickTrackEvent) obj;
        Interstitial_F.access$trackLaunchEvent(it);
        return it;
    }
}

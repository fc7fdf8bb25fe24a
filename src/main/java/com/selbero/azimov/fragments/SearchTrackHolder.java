/*
 * Provides one shared Kotlin Function1 that casts its argument to SearchTrackEvent and returns it
 * unchanged, throwing ClassCastException when given any other type.
 */
package com.selbero.azimov.fragments;

import com.pritelor.screen.search.results.analytics.SearchTrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton that returns each SearchTrackEvent unchanged.
 */
public final class SearchTrackHolder implements Function1 {
    public static final SearchTrackHolder INSTANCE = new SearchTrackHolder();

    private SearchTrackHolder() {
    }

    @Override
    public final Object invoke(Object event) {
        return (SearchTrackEvent) event;
    }
}

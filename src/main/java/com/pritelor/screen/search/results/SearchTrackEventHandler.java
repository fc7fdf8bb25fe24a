package com.pritelor.screen.search.results;

import com.pritelor.screen.search.results.analytics.SearchTrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Hands each search track event to the fragment and passes it on unchanged.
 */
public final class SearchTrackEventHandler implements Function1<SearchTrackEvent, SearchTrackEvent> {
    /**
     * Holds no state, so this one shared instance serves every caller; the private constructor
     * prevents others.
     */
    public static final SearchTrackEventHandler INSTANCE = new SearchTrackEventHandler();

    private SearchTrackEventHandler() {
    }

    @Override
    public final SearchTrackEvent invoke(SearchTrackEvent searchTrackEvent) {
        // The event is returned as the same object, so the handler can sit in a chain without
        // changing the value.
        return searchTrackEvent;
    }
}

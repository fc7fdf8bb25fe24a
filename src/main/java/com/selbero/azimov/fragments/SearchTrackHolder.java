package com.selbero.azimov.fragments;

import com.pritelor.screen.search.results.analytics.SearchTrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton that forwards each SearchTrackEvent to Search_List_F.access$trackSearch and
 * returns it unchanged.
 */
public final class SearchTrackHolder implements Function1 {
    public static final SearchTrackHolder INSTANCE = new SearchTrackHolder();

    private SearchTrackHolder() {
    }

    @Override
    public final Object invoke(Object obj) {
        SearchTrackEvent p1 = (SearchTrackEvent) obj;
        Search_List_F.access$trackSearch(p1);
        return p1;
    }
}

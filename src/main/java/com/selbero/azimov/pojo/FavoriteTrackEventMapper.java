/*
 * Shared stateless Kotlin function that casts its argument to FavoriteTrackEvent, lets
 * BaseFavorite.configureTrackEvent adjust it, and returns that same object.
 */
package com.selbero.azimov.pojo;

import kotlin.jvm.functions.Function1;

public final class FavoriteTrackEventMapper implements Function1 {
    public static final FavoriteTrackEventMapper INSTANCE = new FavoriteTrackEventMapper();

    private FavoriteTrackEventMapper() {
    }

    @Override
    public final Object invoke(Object obj) {
        FavoriteTrackEvent favoriteTrackEvent = (FavoriteTrackEvent) obj;
        BaseFavorite.configureTrackEvent(favoriteTrackEvent);
        return favoriteTrackEvent;
    }
}

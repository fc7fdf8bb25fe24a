/*
 * Shared stateless Kotlin function that casts its argument to FavoriteTrackEventV2, lets
 * BaseFavorite.configureTrackEventV2 adjust it, and returns that same object.
 */
package com.selbero.azimov.pojo;

import kotlin.jvm.functions.Function1;

public final class FavoriteTrackEventV2Mapper implements Function1 {
    public static final FavoriteTrackEventV2Mapper INSTANCE = new FavoriteTrackEventV2Mapper();

    private FavoriteTrackEventV2Mapper() {
    }

    @Override
    public final Object invoke(Object obj) {
        FavoriteTrackEventV2 favoriteTrackEventV2 = (FavoriteTrackEventV2) obj;
        BaseFavorite.configureTrackEventV2(favoriteTrackEventV2);
        return favoriteTrackEventV2;
    }
}

package com.pritelor.interests.feature

import com.selbero.azimov.services.FavoriteSyncApi

/**
 * Provides some configuration options to the interests library.
 */
open class InterestConfig(
    private val favoriteSyncApi: FavoriteSyncApi,
) {
    /**
     * Check if sync is enabled or not.
     */
    open fun isSyncEnabled() = favoriteSyncApi.isFavoriteSyncConfigured()
}

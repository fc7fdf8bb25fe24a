/*
 * Turns any interest submission into a full favorite sync, suspending the caller until the sync's
 * completion callback reports a result.
 */
package com.pritelor.interests.feature.data

import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.FavoriteSyncApi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Implementation of the [InterestsApi] that will call the old data access code to sync and deal
 * with data.
 */
open class LegacyInterestsApi(
    private val attendeeApi: AttendeeApi = AttendeeApi.getInstance(),
    private val favoriteSyncApi: FavoriteSyncApi = FavoriteSyncApi.getInstance()
) : InterestsApi {

    /**
     * The interest argument is not read; every submission runs the same full sync.
     */
    override suspend fun submitInterest(interest: Interest): Boolean {
        return syncAll()
    }

    open suspend fun syncAll(): Boolean {
        // Without a sync account, no sync is started and false is returned.
        if (!attendeeApi.hasSyncAccount()) {
            return false
        }
        return suspendCoroutine { continuation ->
            favoriteSyncApi.syncFavorites(object : OnFinishListener {
                override fun onFinish(success: Boolean?) {
                    // A null success counts as failure, so only an explicit true gives true.
                    continuation.resume(true == success)
                }
            })
        }
    }
}

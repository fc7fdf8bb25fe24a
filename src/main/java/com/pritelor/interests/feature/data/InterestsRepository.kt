package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.util.Util

import io.reactivex.Observable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asObservable

/**
 * Takes information from each source and passes it on to the api or the source.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class InterestsRepository(
    private val api: InterestsApi,
    private val source: InterestsSource,
    private val scope: CoroutineScope,
) : InterestsSource, InterestsApi {

    // use a buffered channel
    private val channel = Channel<Interest>(Channel.BUFFERED)

    /**
     * Registers for favorite changes on the main thread
     */
    init {
        Util.runOnMainThread {
            BusProvider.register(this)
        }
    }

    /**
     * Triggered if the favorite change
     */
    @Subscribe
    open fun onFavoriteChange(favoriteChange: FavoriteChange) {
        // The lookups suspend, so they run in the scope. Favorites with no stored interest are
        // dropped by mapNotNull.
        scope.launch {
            val interests = favoriteChange.infos
                .map { it.dataObject.toObjectIdentifier() }
                .mapNotNull { source.findInterest(it) }

            interests.forEach {
                channel.send(it)
            }
        }
    }

    /**
     * consumeAsFlow lets the channel be collected only once, so only one subscriber of
     * observeInterests can receive these interests. A second collection throws
     * IllegalStateException.
     */
    @Suppress("DEPRECATION")
    open fun observeInterests(): Observable<Interest> = channel
        .consumeAsFlow()
        .asObservable()

    /**
     * Find the interest.
     */
    override suspend fun findInterest(identifier: ObjectIdentifier): Interest? {
        return source.findInterest(identifier)
    }

    /**
     * set the interest
     */
    override suspend fun setInterest(interest: Interest): Boolean {
        val result = source.setInterest(interest)
        // Only successful writes are emitted. Sending in a new coroutine keeps the caller from
        // waiting when the buffered channel is full.
        if (result) scope.launch {
            channel.send(interest)
        }

        return result
    }

    /**
     * Watch interests for changes
     */
    override fun watchInterests(
        objectIdentifiers: List<ObjectIdentifier>
    ): Flow<Interest> {
        // Updates here come straight from the source, not from the channel.
        return source.watchInterests(objectIdentifiers)
    }

    /**
     * Submit the interest to the interests api.
     */
    override suspend fun submitInterest(interest: Interest): Boolean {
        return api.submitInterest(interest)
    }
}

package com.pritelor.deepmaps.domain.location

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Allows access to location data.
 */
interface FindMeUseCase {

    /**
     * Emits location info when it becomes available. Continuously receives updates until
     * the [Flowable] is unsubscribed.
     *
     * @return [LocationResultDTO] as [Flowable]
     */
    fun getLocation(): Flowable<LocationResultDTO>

    /**
     * Emits location info when it becomes available. Stops receiving location data after the
     * first result.
     *
     * @return [LocationResultDTO] as [Single]
     */
    fun getSingleLocation(): Single<LocationResultDTO>
}

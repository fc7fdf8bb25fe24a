/*
 * Function object that maps a venue serial to its map region serial and emits the result through a
 * Single.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.onErrorIfNotDisposed
import com.selbero.azimov.model.MapRegion
import io.reactivex.Single

open class MapRegionIdFromVenueId : (Long) -> @JvmSuppressWildcards Single<Long> {

    override fun invoke(venueId: Long): Single<Long> = Single.create { source ->
        MapRegion.getMapRegionSerialFromVenueSerial(venueId)
            .takeIf { it > 0 }
            ?.let(source::onSuccess)
            ?: source.onErrorIfNotDisposed(
                IllegalArgumentException("No MapRegion found with given venue serial")
            )
    }
}

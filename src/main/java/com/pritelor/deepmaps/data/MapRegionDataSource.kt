/*
 * Contract for looking up a region's tile address and center ids from its transfer object.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.domain.MapRegionDTO
import io.reactivex.Single

interface MapRegionDataSource {

    fun getMapRegion(mapRegion: MapRegionDTO): Single<MapRegion>

}

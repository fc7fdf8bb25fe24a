/*
 * Contract for loading a map region's venues as one Single result.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.domain.MapRegionDTO

import io.reactivex.Single

interface VenueSelectorUseCase {

    fun loadVenues(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO>

}

/*
 * Loads venues for a map region by returning VenueRepository's Single as is; no mapping, filtering
 * or error handling happens here.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.domain.MapRegionDTO

import io.reactivex.Single

class DefaultVenueSelectorUseCase(
    private val venueRepository: VenueRepository
) : VenueSelectorUseCase {

    override fun loadVenues(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO> {
        return venueRepository.getVenuesForMapRegion(mapRegionDTO)
    }

}

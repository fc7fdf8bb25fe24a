/*
 * Loads a venue by serial, turns its object id into a map region id through the injected function,
 * loads that region's map and merges venue, map and region into one result. The steps run one
 * after another, and each starts only when the previous Single emits.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.data.venue.VenueResult

import io.reactivex.Single

class DefaultLoadMapFromVenueUseCase(
    private val venueRepository: VenueRepository,
    private val mapRegionIdFromVenueId: (Long) -> Single<Long>,
    private val loadDeepMapUseCase: LoadMapUseCase
): LoadMapFromVenueUseCase {

    /**
     * A venue Error returns at once as an Error result, so no region lookup or map load happens; a
     * map Error keeps only its reason and drops the already loaded venue.
     */
    override fun loadMapFromVenue(venueSerialDTO: VenueSerialDTO): Single<DeepMapVenueResultDTO>
        = venueRepository.getVenueFromSerial(venueSerialDTO).flatMap { venueResult ->
            when (venueResult) {
                is VenueResult.Success -> mapRegionIdFromVenueId(venueResult.venue.objectId).flatMap {
                    loadDeepMapUseCase.loadMap(MapRegionDTO(it))
                }.map { deepMapResult ->
                    when (deepMapResult) {
                        is DeepMapResultDTO.Success -> DeepMapVenueResultDTO.Success(
                            deepMapResult.map,
                            venueResult.venue,
                            deepMapResult.mapRegion
                        )
                        is DeepMapResultDTO.Error -> DeepMapVenueResultDTO.Error(deepMapResult.reason)
                    }
                }
                is VenueResult.Error -> Single.just(DeepMapVenueResultDTO.Error(venueResult.reason))
            }
        }
}

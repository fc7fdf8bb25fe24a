package com.pritelor.deepmaps.domain

import io.reactivex.Single

/**
 * Used when only a venue serial is known; the region is resolved from the venue.
 */
interface LoadMapFromVenueUseCase {

    /**
     * Loads the map that contains the venue
     *
     * @return the resulting DeepMapVenueResultDTO, depending on the outcome this result can
     * have a [DeepMapVenueResultDTO.Success] deep map object, or a [DeepMapVenueResultDTO.Error] if
     * anything went wrong during the loading
     */
    fun loadMapFromVenue(venueSerialDTO: VenueSerialDTO): Single<DeepMapVenueResultDTO>
}

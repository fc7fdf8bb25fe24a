package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO

import io.reactivex.Single

/**
 * A Success from loadFavoritedVenuesForMapRegion may hold an empty list when no venue in the
 * region is favorited.
 */
interface LoadVenueUseCase {

    /**
     * Loads a venue from a venue ID
     *
     * @param venueDTO the venue id that needs to be loaded
     * @return the resulting VenueResultDTO, depending on the outcome this result can
     * have a [VenueResultDTO.Success.venue] venue object, or a
     * [VenueResultDTO.Error] if anything went wrong during the loading
     */
    fun loadVenue(venueDTO: VenueDTO): Single<VenueResultDTO>

    /**
     * Loads the favorited venues that belong to the map region represented by the DTO.
     */
    fun loadFavoritedVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO>
}

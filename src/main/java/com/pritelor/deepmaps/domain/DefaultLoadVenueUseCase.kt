/*
 * Loads single venues and sends an analytics tap event for each one found, and loads a map
 * region's venue list reduced to favourites. Error results pass through unchanged and are not
 * tracked.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.pritelor.deepmaps.analytics.TapOnVenueTrackEvent
import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.data.venue.VenueResult
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.selbero.azimov.model.Venue

import io.reactivex.Single

open class DefaultLoadVenueUseCase (
    venueDataSource: VenueRepository,
    protected open val analyticsTrackUseCase: AnalyticsTrackUseCase
): LoadVenueUseCase {

    /**
     * Being open, a subclass may supply another repository; by default it holds the constructor's
     * venueDataSource.
     */
    protected open val venueRepository: VenueRepository = venueDataSource

    override fun loadVenue(venueDTO: VenueDTO): Single<VenueResultDTO>
        = venueRepository.getVenue(venueDTO).map {
            // Tracking runs inside map, so it fires once for each subscription that receives a
            // Success, not when loadVenue is called.
            when(it) {
                is VenueResult.Success -> {
                    // has a venue object
                    trackVenueTap(it.venue)
                    VenueResultDTO.Success(it.venue)
                }
                is VenueResult.Error -> VenueResultDTO.Error(it.reason)
            }
        }

    override fun loadFavoritedVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO>
        // only the venues that have been favorited are returned
        = venueRepository.getVenuesForMapRegion(mapRegionDTO).map {
            if (it is VenueListResultDTO.Success) {
                // Keeps only venues whose isFavorite is true; an empty list or one with no
                // favourites gives an empty Success, not an error.
                VenueListResultDTO.Success(it.venues.filter { venue -> venue.isFavorite } )
            } else {
                it
            }
        }

    protected open fun trackVenueTap(venue: Venue) {
        analyticsTrackUseCase.track(
            TapOnVenueTrackEvent(DataObjectInfo(venue))
        )
    }

}

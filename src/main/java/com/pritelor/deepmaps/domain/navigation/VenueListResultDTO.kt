/*
 * Venue load outcome: the venues found, or the Throwable that stopped loading.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.data.venue.VenueObject

sealed class VenueListResultDTO {
    data class Success(val venues: List<VenueObject>) : VenueListResultDTO()
    data class Error(val reason: Throwable) : VenueListResultDTO()
}

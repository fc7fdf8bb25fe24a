/*
 * Holds either a loaded Venue or the Throwable that stopped the load.
 */
package com.pritelor.deepmaps.domain

import com.selbero.azimov.model.Venue

sealed class VenueResultDTO {

    data class Success(val venue: Venue) : VenueResultDTO()
    data class Error(val reason: Throwable) : VenueResultDTO()

}

/*
 * Holds a venue lookup outcome: the loaded venue or the failure cause.
 */
package com.pritelor.deepmaps.data.venue

import com.selbero.azimov.model.Venue

sealed class VenueResult {
    data class Success(val venue: Venue): VenueResult()
    data class Error(val reason: Throwable): VenueResult()
}

package com.pritelor.deepmaps.domain

/**
 * Venue DTO class.
 */
data class VenueDTO(
        /** Original serial number. */
        val originalSerial: String
)

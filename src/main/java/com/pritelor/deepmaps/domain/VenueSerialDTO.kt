package com.pritelor.deepmaps.domain

/**
 * Venue serial DTO class.
 */
data class VenueSerialDTO(
        val serial: Long
)

package com.pritelor.deepmaps.domain

/**
 * Map Region DTO.
 */
data class MapRegionDTO(
        val id: Long
)

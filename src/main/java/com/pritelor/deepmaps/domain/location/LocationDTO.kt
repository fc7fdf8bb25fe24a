/*
 * Pairs an Android Location with an optional floor level and its source. isSameLocation compares
 * only level and coordinates, ignoring time, accuracy and source.
 */
package com.pritelor.deepmaps.domain.location

import android.location.Location

import com.pritelor.deepmaps.data.location.LocationDataSourceType

/**
 * Location DTO class.
 */
data class LocationDTO(
        val location: Location,
        val level: Int?,
        val source: LocationDataSourceType) {

    fun isSameLocation(locationDTO: LocationDTO): Boolean = level == locationDTO.level &&
            location.latitude == locationDTO.location.latitude &&
            location.longitude == locationDTO.location.longitude

}

package com.pritelor.deepmaps.domain.location

import com.pritelor.deepmaps.domain.location.error.LocationError

/**
 * Location Result DTO class. A LocationResultDTO can be a Success or an Error.
 */
sealed class LocationResultDTO {

    /**
     * Represents a success result with the [LocationDTO].
     */
    data class Success(val location: LocationDTO) : LocationResultDTO()

    /**
     * Represents an error [LocationResultDTO] with the error reason.
     */
    data class Error(val reason: LocationError) : LocationResultDTO()

}

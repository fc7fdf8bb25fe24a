/*
 * Outcome of loading a venue's map: on success the map, the venue and the map's region together;
 * otherwise only the failure reason.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.data.MapRegion
import com.prisaza.dm.android.utils.DeepMap
import com.selbero.azimov.model.Venue

sealed class DeepMapVenueResultDTO {
    data class Success(
        val map: DeepMap,
        val venue: Venue,
        val mapRegion: MapRegion
    ): DeepMapVenueResultDTO()

    data class Error(
        val reason: Throwable
    ): DeepMapVenueResultDTO()
}

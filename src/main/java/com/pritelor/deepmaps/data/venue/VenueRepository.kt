/*
 * Declares how venue data is fetched: a region's venue list, or a single venue looked up by DTO or
 * by serial, each returned as a one-shot Single.
 */
package com.pritelor.deepmaps.data.venue

import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.VenueDTO
import com.pritelor.deepmaps.domain.VenueSerialDTO
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO

import io.reactivex.Single

interface VenueRepository {
    fun getVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO>
    fun getVenue(venueDTO: VenueDTO): Single<VenueResult>
    fun getVenueFromSerial(venueSerialDTO: VenueSerialDTO): Single<VenueResult>
}

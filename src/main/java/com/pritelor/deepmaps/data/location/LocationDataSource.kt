/*
 * Declares a source exposing device locations as a stream of success or error results.
 */
package com.pritelor.deepmaps.data.location

import com.pritelor.deepmaps.domain.location.LocationResultDTO

import io.reactivex.Flowable

interface LocationDataSource {

    val locationStream: Flowable<LocationResultDTO>

}

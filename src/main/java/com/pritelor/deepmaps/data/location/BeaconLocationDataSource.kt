/*
 * Turns beacon footfall fixes into a stream of location results. A timer ticks every configured
 * find-me period, and on each tick the best fix within the expiry window is looked up and emitted
 * as a success or a not-found error. The Flowable is built lazily once, and that same instance is
 * returned on every read of locationStream.
 */
package com.pritelor.deepmaps.data.location

import android.location.Location

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.domain.location.LocationDTO
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import com.selbero.azimov.model.userData.FootFallTracking

import io.reactivex.Flowable
import io.reactivex.Single

import java.util.Date
import java.util.concurrent.TimeUnit

class BeaconLocationDataSource(private val config: DeepMapConfig) : LocationDataSource {
    private val locationStreamLazy = lazy {
        // interval waits a full period before its first tick, so startWith(0L) adds an immediate
        // lookup on subscription.
        Flowable.interval(config.getFindMeFrequency(),
                TimeUnit.SECONDS)
                .startWith(0L)
                .flatMapSingle {
                    // The window is read per tick, so a changed expiry applies from the next
                    // lookup.
                    val timeWindow = config.getLastLocationExpiry()
                    Single.create<LocationResultDTO> { emitter ->
                        val currentLocation = Date().time
                        // The expiry is in seconds: a 30-second window starts the search 30000 ms
                        // before now.
                        val best = FootFallTracking.findBest(
                                currentLocation - (timeWindow * 1000),
                                timeWindow.toInt()
                        )
                        best?.let {
                            val location = Location("")
                            location.longitude = it.lng
                            location.latitude = it.lat
                            location.time = it.timestamp
                            emitter.onSuccess(LocationResultDTO.Success(
                                    LocationDTO(
                                            location,
                                            it.level,
                                            LocationDataSourceType.BEACON
                                    )
                            ))
                        } ?: run {
                            // A miss is still emitted through onSuccess as an Error result, so the
                            // stream keeps ticking instead of terminating.
                            emitter.onSuccess(LocationResultDTO.Error(LocationError(
                                    LocationErrorType.BEACON_LOCATION_NOT_FOUND
                            )))
                        }
                    }
                }
    }

    override val locationStream: Flowable<LocationResultDTO> get() = locationStreamLazy.value
}

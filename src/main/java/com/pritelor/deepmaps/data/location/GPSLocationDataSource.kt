/*
 * Wraps fused location provider updates in a Flowable of location results. On subscription, on the
 * main thread, a high-accuracy request is registered with a callback whose cancel action
 * unregisters it. Each delivered result becomes a success holding its last fix, or a not-found
 * error when it has none. If the registration yields nothing, one error is emitted and the stream
 * completes. The Flowable is built lazily once and returned on every read.
 */
package com.pritelor.deepmaps.data.location

import android.annotation.SuppressLint

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.domain.location.LocationDTO
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.selbero.azimov.Controller

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The permission check is suppressed, so location permission must already be granted before
 * subscribing.
 */
@SuppressLint("MissingPermission")
class GPSLocationDataSource(private val config: DeepMapConfig) : LocationDataSource {
    private val locationStreamLazy = lazy {
        // BUFFER queues every result for a slow subscriber, and the subscribeOn below makes the
        // registration run on the main thread.
        Flowable.create<LocationResultDTO>({ emitter ->
            val request = LocationRequest.create().apply {
                // high accuracy priority
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // The find-me frequency in seconds becomes milliseconds, e.g. 5 gives 5000 ms,
                // while fastestInterval still accepts fixes as often as once per second.
                interval = config.getFindMeFrequency() * 1000
                fastestInterval = 1000L
            }

            val provider = LocationServices.getFusedLocationProviderClient(Controller.getAppContext())
            val assignedCallback = provider?.run {
                requestLocationUpdates(
                        request,
                        object : LocationCallback() {
                            init {
                                val callback = this
                                // Setting the cancel action in init, with the callback captured as
                                // this, ties unregistering to downstream cancellation before any
                                // result arrives.
                                emitter.setCancellable { removeLocationUpdates(callback) }
                            }

                            override fun onLocationResult(locationResult: LocationResult) {
                                // The emitter's cancel action removes updates; a result that
                                // still arrives after cancellation removes them again.
                                if (emitter.isCancelled) {
                                    removeLocationUpdates(this)
                                } else {
                                    // A result without a last fix yields a not-found error item
                                    // rather than ending the stream.
                                    if (locationResult?.lastLocation != null) {
                                        emitter.onNext(
                                                LocationResultDTO.Success(
                                                        LocationDTO(
                                                                locationResult.lastLocation!!,
                                                                null,
                                                                LocationDataSourceType.GPS
                                                        )
                                                )
                                        )
                                    } else {
                                        emitter.onNext(LocationResultDTO.Error(LocationError(
                                                LocationErrorType.GPS_LOCATION_NOT_FOUND
                                        )))
                                    }
                                }
                            }

                            // Availability changes are ignored; only results reach the stream.
                            override fun onLocationAvailability(locationAvailability: LocationAvailability) {

                            }
                        },
                        null
                )?.let {
                            // successfully call location changes
                        }
            }

            // assignedCallback is null when there is no provider client or no task comes back;
            // otherwise the stream stays open until cancelled.
            if (assignedCallback == null) {
                emitter.onNext(LocationResultDTO.Error(LocationError(
                        LocationErrorType.GPS_LOCATION_NOT_FOUND
                )))
                emitter.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    override val locationStream: Flowable<LocationResultDTO> get() = locationStreamLazy.value
}

/*
 * Produces the user's location from a beacon stream and a GPS stream. Each stream is guarded by
 * config flags and device checks that, on failure, emit a single error instead. getLocation merges
 * both streams and folds them with chooseLocation, so beacons outrank recent GPS and a fix
 * outlives errors until it expires. getSingleLocation tries beacons first and falls back to the
 * first usable GPS result.
 */
package com.pritelor.deepmaps.domain.location

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.data.location.LocationDataSource
import com.pritelor.deepmaps.data.location.LocationDataSourceType
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Default implementation of [FindMeUseCase].
 *
 * @param beaconDataSource the [LocationDataSource] that provides location as beacons
 * @param gpsDataSource the [LocationDataSource] that provides location as GPS
 * @param locationPermissionHelper the [LocationPermissionHelper] to validate permissions
 * @param config the configuration
 */
class DefaultFindMeUseCase(private val beaconDataSource: LocationDataSource,
                                    private val gpsDataSource: LocationDataSource,
                                    private val locationPermissionHelper: LocationPermissionHelper,
                                    private val config: DeepMapConfig) : FindMeUseCase {

    /**
     * The checks run in a fixed order, and the first one to fail decides the single error emitted.
     * For example, if location services and Bluetooth are both off, the result is
     * LOCATION_SERVICES_DISABLED.
     */
    private fun getBeaconLocations(): Flowable<LocationResultDTO> {
        when {
            !config.isFindMyLocationWithBeacon() -> return errorFlowable(LocationErrorType.BEACON_DATA_SOURCE_DISABLED)
            !locationPermissionHelper.isLocationServicesEnabled() -> return errorFlowable(LocationErrorType.LOCATION_SERVICES_DISABLED)
            !locationPermissionHelper.isFineLocationGranted() -> return errorFlowable(LocationErrorType.ACCESS_FINE_LOCATION)
            !locationPermissionHelper.isBluetoothLeSupported() -> return errorFlowable(LocationErrorType.BLUETOOTH_NOT_SUPPORTED)
            !locationPermissionHelper.isBeaconEnabled() -> return errorFlowable(LocationErrorType.BEACON_DISABLED)
            !locationPermissionHelper.isBluetoothEnabled() -> return errorFlowable(LocationErrorType.BLUETOOTH_DISABLED)
            !locationPermissionHelper.isInternetEnabled() -> return errorFlowable(LocationErrorType.INTERNET_DISABLED)
            else -> return beaconDataSource.locationStream
        }
    }

    /**
     * GPS is gated only by its config flag, location services and the fine location permission;
     * the live stream is moved onto the io scheduler.
     */
    private fun getGpsLocations(): Flowable<LocationResultDTO> {
        when {
            !config.isFindMyLocationWithGps() -> return errorFlowable(LocationErrorType.GPS_DATA_SOURCE_DISABLED)
            !locationPermissionHelper.isLocationServicesEnabled() -> return errorFlowable(LocationErrorType.LOCATION_SERVICES_DISABLED)
            !locationPermissionHelper.isFineLocationGranted() -> return errorFlowable(LocationErrorType.ACCESS_FINE_LOCATION)
            else -> return gpsDataSource.locationStream.observeOn(Schedulers.io())
        }
    }

    override fun getLocation(): Flowable<LocationResultDTO> {
        val beaconFlowable = getBeaconLocations()
        val gpsFlowable = getGpsLocations()
        // Guard errors such as disabled sources or missing permissions are filtered out here, so
        // if both sources fail their checks the stream emits nothing. Only not-found errors reach
        // scan.
        return Flowable.merge(beaconFlowable, gpsFlowable)
                .filter { t -> t is LocationResultDTO.Success || t is LocationResultDTO.Error && (t.reason.type === LocationErrorType.GPS_LOCATION_NOT_FOUND || t.reason.type === LocationErrorType.BEACON_LOCATION_NOT_FOUND) }
                .scan { previousLocation, newLocation -> chooseLocation(previousLocation, newLocation) }
                .map { locationResultDTO ->
                    if (locationResultDTO is LocationResultDTO.Error)
                        // Any error that survives scan is reported as NO_LOCATION, which hides
                        // which source failed.
                        LocationResultDTO.Error(LocationError(LocationErrorType.NO_LOCATION))
                    else
                        locationResultDTO
                }
                .distinctUntilChanged { previous, current ->
                    when {
                        // Two successes count as duplicates when level, latitude and longitude
                        // match, so a newer fix at the same spot is not emitted again.
                        previous is LocationResultDTO.Success && current is LocationResultDTO.Success ->
                            previous.location.isSameLocation(current.location)
                        previous is LocationResultDTO.Error && current is LocationResultDTO.Error ->
                            previous.reason.type === current.reason.type
                        else ->
                            false
                    }
                }
    }

    /**
     * Each beacon item becomes a Single, and the trailing first takes the first one to finish. If
     * the beacon stream completes empty, the result is BEACON_LOCATION_NOT_FOUND.
     */
    override fun getSingleLocation(): Single<LocationResultDTO> {
        return getBeaconLocations().flatMapSingle { locationResultDTO: LocationResultDTO ->
            (if (locationResultDTO is LocationResultDTO.Error && (locationResultDTO.reason.type === LocationErrorType.BEACON_LOCATION_NOT_FOUND ||
                            locationResultDTO.reason.type === LocationErrorType.BEACON_DATA_SOURCE_DISABLED)) {
                // Only beacon not-found or a disabled beacon source triggers this fallback; other
                // beacon errors pass through unchanged. A disabled GPS source is skipped, so the
                // fallback then yields GPS_LOCATION_NOT_FOUND.
                getGpsLocations().filter { it !is LocationResultDTO.Error || it.reason.type !== LocationErrorType.GPS_DATA_SOURCE_DISABLED }.first(LocationResultDTO.Error(LocationError(LocationErrorType.GPS_LOCATION_NOT_FOUND)))
            } else {
                null
            }) ?: Single.just<LocationResultDTO>(locationResultDTO)
        }.first(LocationResultDTO.Error(LocationError(LocationErrorType.BEACON_LOCATION_NOT_FOUND)))
    }

    /**
     * This is the scan accumulator, so previousLocation is the result last kept, not the last raw
     * item.
     */
    private fun chooseLocation(previousLocation: LocationResultDTO, newLocation: LocationResultDTO): LocationResultDTO {
        // The GPS location has a lower priority than beacons
        // A valid location is kept while errors come in, until it is older than the configured timeout
        when {
            // Example: with a 30 second expiry, a fix taken 10 seconds ago survives an incoming
            // error, but a fix taken 40 seconds ago is replaced by it.
            previousLocation is LocationResultDTO.Success && newLocation is LocationResultDTO.Error ->
                // Current location is a success and the incoming result is an error
                return if (System.currentTimeMillis() - previousLocation.location.location.time > TimeUnit.SECONDS.toMillis(config.getLastLocationExpiry())) {
                    // Current location is too old, take the incoming error
                    newLocation
                } else {
                    // Current location is still valid, do nothing
                    previousLocation
                }

            // Example: with a 20 second period, a GPS fix 25 seconds newer than the kept beacon
            // fix replaces it, but one 5 seconds newer does not. Every other pair takes the new
            // result.
            previousLocation is LocationResultDTO.Success && previousLocation.location.source == LocationDataSourceType.BEACON && newLocation is LocationResultDTO.Success && newLocation.location.source == LocationDataSourceType.GPS ->
                // Current is beacon location and
                // New is GPS location.
                // The GPS location only replaces the beacon location when it is newer by more than
                // gpsOverrideDelaySeconds()
                return if (newLocation.location.location.time - previousLocation.location.location.time > TimeUnit.SECONDS.toMillis(config.getGpsFallbackPeriod())) {
                    newLocation
                } else {
                    previousLocation
                }
            else ->
                return newLocation
        }
    }

    private fun errorFlowable(type: LocationErrorType): Flowable<LocationResultDTO> = Flowable.just(LocationResultDTO.Error(LocationError(type)))
}

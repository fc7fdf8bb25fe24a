package com.pritelor.deepmaps.domain.location.error

/**
 * Why a location could not be had; LocationErrorHandler explains each one to the user.
 */
enum class LocationErrorType {
    ACCESS_FINE_LOCATION,
    BEACON_DATA_SOURCE_DISABLED,
    BEACON_DISABLED,
    BEACON_LOCATION_NOT_FOUND,
    BLUETOOTH_DISABLED,
    BLUETOOTH_NOT_SUPPORTED,
    GPS_DATA_SOURCE_DISABLED,
    GPS_LOCATION_NOT_FOUND,
    INTERNET_DISABLED,
    LOCATION_SERVICES_DISABLED,
    NAVIGATION_NO_BEACON,
    NAVIGATION_NO_BEACON_WITH_GPS,
    NO_LOCATION
}

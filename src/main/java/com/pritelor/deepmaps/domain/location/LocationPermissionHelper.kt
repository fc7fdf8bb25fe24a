package com.pritelor.deepmaps.domain.location

/**
 * What the device allows for finding the user's location: Bluetooth, beacons, location services,
 * the fine location permission and the internet.
 */
interface LocationPermissionHelper {

    fun isBluetoothEnabled(): Boolean

    fun isFineLocationGranted(): Boolean

    fun isBluetoothLeSupported(): Boolean

    fun isLocationServicesEnabled(): Boolean

    fun isBeaconEnabled(): Boolean

    fun isInternetEnabled(): Boolean
}

/*
 * Answers the location use case's device checks by delegating to platform and library helpers. It
 * covers Bluetooth and location state, the fine location permission, Bluetooth LE hardware
 * support, beacon scanning and network reachability.
 */
package com.pritelor.deepmaps.domain.location

import android.Manifest
import android.content.pm.PackageManager

import com.pritelor.beacon.BeaconComponent
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.Util

class DefaultLocationPermissionHelper : LocationPermissionHelper {

    override fun isBluetoothEnabled(): Boolean {
        return Util.isBluetoothEnabled()
    }

    override fun isFineLocationGranted(): Boolean {
        return DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION).arePermissionsGranted()
    }

    override fun isBluetoothLeSupported(): Boolean {
        // Uses the application context from Controller, so the answer reflects device hardware
        // rather than a runtime setting.
        val pm = Controller.getAppContext().packageManager
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    override fun isLocationServicesEnabled(): Boolean {
        return Util.isLocationEnabled()
    }

    /**
     * Reports whether the beacon manager is currently scanning, not whether any beacons were
     * found.
     */
    override fun isBeaconEnabled(): Boolean {
        return Product.getInstance()
                .getAppComponent(BeaconComponent::class.java)
                .getBeaconDelegateManager().isScanning()
    }

    override fun isInternetEnabled(): Boolean {
        return NetworkUtil.isOnline()
    }
}

package com.pritelor.beacon

import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.model.Model

/**
 * Beacon update database use case.
 *
 */
open class BeaconDataUpdateUseCase(private val beaconComponent: BeaconComponent,
                                   private val appInfoProvider: AppInfoProvider) : Model.OnDatabaseUpdateCompleteListener {

    /**
     * This runs at init and after each database update, so Bluetooth support is checked again and
     * the manager is started or stopped on every call.
     */
    override fun onDatabaseUpdateComplete() {
        // When database action is completed from the caller, we monitor data that might exist there.

        val manager = beaconComponent.getBeaconDelegateManager()
        // Range times are loaded per database name, so a switched database loads its own.
        if (manager.isBluetoothSupported()) {

            // Since bluetooth is supported, we can start monitoring
            manager.start()

            // Load previous range times for the current database
            beaconComponent.getBeaconHelper().loadRangeTimes(appInfoProvider.appInfo.eventCode)

        } else {
            // We're on device which does not support bluetooth,
            // so skip monitoring.
            manager.stop()
        }
    }
}

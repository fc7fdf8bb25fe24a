/*
 * Turns Gimbal place events into a stream of beacon visits, gated by config, device and API key
 * checks. getVisits sets the API key and the consent on the main thread, then marks the delegate
 * enabled. After that it subscribes to a GimbalVisitObservable that starts and stops monitoring
 * through the shared place manager delegate. The enabled flag and that delegate's monitoring state
 * together decide isRunning.
 */
package com.pritelor.gimbal

import android.content.pm.PackageManager
import android.os.Build
import com.pritelor.beacon.BeaconDelegate
import com.pritelor.beacon.visit.BeaconVisit
import com.pritelor.config.AUTH
import com.pritelor.config.CONFIG
import com.pritelor.core.util.DeviceUtil
import com.pritelor.gimbal.config.GimbalConfig
import com.ralrelix.android.Gimbal
import com.ralrelix.android.PrivacyManager
import com.selbero.azimov.Controller
import com.selbero.azimov.util.Log
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps Gimbal and will only be initialized if the current configuration
 * has Gimbal enabled and is on a supported device.
 *
 */
class GimbalBeaconDelegate : BeaconDelegate {

    /**
     * Set to true once the API key and consent steps have run in getVisits. Set to false when
     * getVisits finds the delegate not ready, or when stop() is called while ready.
     */
    private var enabled: AtomicBoolean = AtomicBoolean()

    private val placeManagerDelegate : GimbalPlaceManagerDelegate = GimbalPlaceManagerDelegate()

    override fun isReady(): Boolean {
        return CONFIG.beaconGimbalAllEnable() && isSupportedDevice()
    }

    /**
     * Passes terms-of-service acceptance to Gimbal as places consent, granted or refused. The
     * result is only passed along the chain, and enabled is set whatever it is.
     */
    private fun updateConsent() : Boolean {

        val termsAccepted = GimbalConfig.isTermsOfServiceAccepted()

        PrivacyManager.getInstance().setUserConsent(
                PrivacyManager.ConsentType.PLACES_CONSENT,
                if (termsAccepted) PrivacyManager.ConsentState.CONSENT_GRANTED
                    else PrivacyManager.ConsentState.CONSENT_REFUSED)

        if (!termsAccepted) {
            Log.warn(TAG, "Warning: Consent has not been granted. Gimbal Beacons may not work.")
        }

        return termsAccepted

    }

    /**
     * A key that is null, empty or only whitespace counts as missing.
     */
    private fun hasApiKey() : Boolean {

        val apiKey: String? = AUTH.gimbalApiKey()

        if (apiKey.isNullOrBlank()) {
            Log.info(TAG, "AUTH_gimbal_api_key is not set")

            return false
        }

        return true
    }

    /**
     * Checks run in order and the first failure returns false: Bluetooth LE if required, then the
     * security patch level, then denied OS versions, then the allowed device models.
     */
    private fun isSupportedDevice(): Boolean {

        val context = Controller.getAppContext()

        // Check if the bluetooth device is not required, or if
        // it is, make sure the device has LE support.
        val isDeviceSupported = !GimbalConfig.isBluetoothRequired() ||
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

        if (!isDeviceSupported) return false

        // Now check the security patch level required for this SDK version
        val securityPatches = GimbalConfig.loadMinimumSecurityPatchDates()[Build.VERSION.SDK_INT]
        // If the current SDK level has no entry in the patch table, it has no patch requirement.
        var versionSupported = true
        if (securityPatches != null) {
            // The version has security requirements
            if (!DeviceUtil.meetsSecurityPatch(Build.VERSION.SDK_INT, securityPatches)) {
                versionSupported = false
            }
        }

        if (!versionSupported) return false

        // Entries are split on commas without trimming and must equal the release string exactly,
        // so the list "8.0.0, 9" blocks "8.0.0" but not "9".
        val androidVersionList = CONFIG.beaconAndroidDeniedOsVersions()
        if (androidVersionList != null) {
            androidVersionList.split(",").forEach {
                // If we match, we're done and we should inhibit the support
                if (Build.VERSION.RELEASE == it) return false
            }
        }

        // The model only has to contain one entry as a substring, so "Pixel" allows "Pixel 3". An
        // empty list splits to one empty entry, which every model contains.
        val androidList = CONFIG.beaconAndroidDevices()
        if (androidList != null) {
            if (!androidList.split(",").any { Build.MODEL.contains(it) }) {
                return false
            }
        }

        // It's been fine so far...
        return true
    }

    override fun isSupported(): Boolean {
        // From the config
        return GimbalConfig.isBluetoothRequired()
    }

    /**
     * All three must hold: a usable key, the enabled flag, and active monitoring in the place
     * manager.
     */
    override fun isRunning(): Boolean {
        return hasApiKey() && enabled.get() && placeManagerDelegate.isMonitoring
    }

    /**
     * The key is set and consent applied on the main thread before the visit observable is
     * subscribed. Events are buffered, not dropped, under backpressure.
     */
    override fun getVisits(): Flowable<BeaconVisit> {
        return if (isReady() && hasApiKey()) {
            Single.just(AUTH.gimbalApiKey())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(Function<String, Unit> { Gimbal.setApiKey(Controller.getInstance(), it) } )
                    .map(Function<Unit, Boolean> { updateConsent() } )
                    .doOnSuccess(Consumer<Boolean>{enabled.set(true)} )
                    .toObservable()
                    .flatMap { GimbalVisitObservable(placeManagerDelegate) }
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .subscribeOn(AndroidSchedulers.mainThread())
            } else {
                // When not ready, the returned stream never emits or ends, so subscribers just
                // wait.
                this.enabled.set(false)
                return Flowable.never()
        }
    }

    /**
     * Only clears the flag. Monitoring itself stops when the visit subscription is disposed.
     */
    override fun stop() {
        if (this.isReady()) {
            this.enabled.set(false)
        }
    }

    companion object {

        private const val TAG = "GimbalBeaconDelegate"
    }
}

package com.pritelor.deepmaps.view.navigation

import android.Manifest
import android.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.BeaconDelegateManager
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import com.selbero.azimov.helper.DangerousPermissionHelper

/**
 * A handler for LocationErrors which can prompt the user for input, request permissions and
 * enabling services that have been disabled.
 *
 */
public class LocationErrorHandler
/**
 * Initialization
 *
 * @param fragment a valid fragment
 * @param config the DeepMap configuration instance to use
 */
(
    private val fragment: Fragment,
    private val config: DeepMapConfig) {

    // Only fine location permission is requested and checked through this helper.
    private val permissionHelper: DangerousPermissionHelper = DangerousPermissionHelper(
            Manifest.permission.ACCESS_FINE_LOCATION

    )

    /// Listener
    private var listener: LocationErrorHandlerListener? = null

    /**
     * Show the dialog if bluetooth is disabled
     */
    private fun showBluetoothDisabledDialog() {
        // The fragment must be attached, since fragment.getString throws when it has no context.
        AlertDialog.Builder(fragment.context)
                .setMessage(config.getBluetoothDisabledError())
                .setPositiveButton(fragment.getString(com.pritelor.deepmaps.R.string.ok)) { dialogInterface, i -> dialogInterface.dismiss() }
                .create()
                .show()
    }

    /**
     * Display dialog if bluetooth is not supported
     */
    private fun showBluetoothNotSupportedDialog() {
        AlertDialog.Builder(fragment.context)
                .setMessage(config.getLocationUnsupportedError())
                .setPositiveButton(fragment.getString(com.pritelor.deepmaps.R.string.ok)) { dialogInterface, i -> dialogInterface.dismiss() }
                .create()
                .show()
    }

    /**
     * Requests location permission
     */
    private fun requestLocationPermission() {
        // The answer arrives through onRequestPermissionsResult, which the host has to forward
        // with this request code.
        permissionHelper.requestPermissionsFromFragment(config.getLocationServiceDeniedError(),
                fragment, PERMISSION_REQUEST_CODE_LOCATION)
    }

    /**
     * Displays dialog for internet
     */
    private fun showInternetDisabledDialog() {
        AlertDialog.Builder(fragment.context)
                .setMessage(config.getNoInternetError())
                .setPositiveButton(fragment.getString(com.pritelor.deepmaps.R.string.ok)) { dialogInterface, i -> dialogInterface.dismiss() }
                .create()
                .show()
    }

    /**
     * Displays dialog for disabled location
     */
    private fun showLocationDisabledDialog() {
        AlertDialog.Builder(fragment.context)
                .setMessage(config.getLocationServiceDisabledError())
                .setPositiveButton(fragment.getString(com.pritelor.deepmaps.R.string.ok)) { dialogInterface, i -> dialogInterface.dismiss() }
                .create()
                .show()
    }

    /**
     * Displays dialog if location was not found
     */
    private fun showLocationNotFoundDialog() {
        AlertDialog.Builder(fragment.context)
                .setMessage(config.getNoBeaconsError())
                .setPositiveButton(fragment.getString(com.pritelor.deepmaps.R.string.ok)) { dialogInterface, i -> dialogInterface.dismiss() }
                .create()
                .show()
    }

    /**
     * Displays dialog if there are no beacons
     */
    private fun showNavigateNoBeaconsDialog() {
        AlertDialog.Builder(fragment.context)
                .setMessage(config.getNoBeaconLocationError())
                .setPositiveButton(fragment.getString(com.pritelor.deepmaps.R.string.ok)) { dialogInterface, i -> dialogInterface.dismiss() }
                .create()
                .show()
    }

    /**
     * Display dialog if there are an site without beacons is navigated with gps signal.
     */
    private fun showNavigateWithGpsDialog() {
        AlertDialog.Builder(fragment.context)
                .setMessage(config.getGpsLocationWarning())
                .setPositiveButton(fragment.getString(com.pritelor.deepmaps.R.string.ok)) { dialogInterface, i -> dialogInterface.dismiss() }
                .create()
                .show()
    }

    /**
     * Handles LocationError and shows the user an appropriate response. Depending on the error
     * type the user will be displayed a message.
     *
     * @param error the location error to handle
     * @param listener listener instance which is called when the handler has resolved
     * the error
     */
    public fun handleError(error: LocationError, listener: LocationErrorHandlerListener) {
        // The listener is stored before dispatch so that later asynchronous results reach it. Each
        // call replaces the listener from the previous call.
        this.listener = listener
        // Only the permission path and the beacon-disabled dialog ever call onResolved. The other
        // dialogs just dismiss, and unlisted types are ignored.
        when (error.type) {
            LocationErrorType.ACCESS_FINE_LOCATION -> {
                requestLocationPermission()
            }
            LocationErrorType.LOCATION_SERVICES_DISABLED -> showLocationDisabledDialog()
            LocationErrorType.NAVIGATION_NO_BEACON -> showNavigateNoBeaconsDialog()
            LocationErrorType.NAVIGATION_NO_BEACON_WITH_GPS -> showNavigateWithGpsDialog()
            LocationErrorType.GPS_LOCATION_NOT_FOUND -> showLocationNotFoundDialog()
            // GPS and beacon not-found errors share one dialog.
            LocationErrorType.BEACON_LOCATION_NOT_FOUND -> showLocationNotFoundDialog()
            // Unlike BLUETOOTH_DISABLED, which only informs, this dialog offers to turn Bluetooth
            // on.
            LocationErrorType.BEACON_DISABLED -> showBeaconDisabledDialog()
            LocationErrorType.BLUETOOTH_NOT_SUPPORTED -> showBluetoothNotSupportedDialog()
            LocationErrorType.BLUETOOTH_DISABLED -> showBluetoothDisabledDialog()
            LocationErrorType.INTERNET_DISABLED -> showInternetDisabledDialog()
            else -> {
            }
        }
    }

    /**
     * Show dialog that the bluetooth is not enabled
     */
    private fun showBeaconDisabledDialog() {
        AlertDialog.Builder(fragment.context)
                .setMessage(config.getLocationAlertDisabledError())
                .setPositiveButton(fragment.getString(com.pritelor.deepmaps.R.string.ok))  { dialog, which -> Product.getInstance().getAppComponent(BeaconComponent::class.java).getBeaconDelegateManager().setBluetoothEnabled(true, object :BeaconDelegateManager.BluetoothEnableListener {
                    // onResolved fires whatever bluetoothEnabled reports, including false.
                    override fun onBluetoothEnabled(bluetoothEnabled: Boolean) {
                        // The listener is read when the callback runs, so it is the one set by the
                        // latest handleError call.
                        if (listener != null) {
                            listener!!.onResolved()
                        }
                    }
                }) }
                .setNegativeButton(fragment.getString(com.pritelor.deepmaps.R.string.cancel)) { dialog, which -> dialog.dismiss() }
                .create()
                .show()
    }

    /**
     * Listener which is informed when a location error has been resolved
     */
    public fun interface LocationErrorHandlerListener {

        /**
         * Is called whenever the error has been resolved by the handler
         */
        public fun onResolved()
    }

    /**
     * Handles permission results
     *
     * @param requestCode code for the requestee
     * @param grantResults array with the results for the requested set of permissions
     */
    public fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Results for other request codes are ignored, so the host must pass through only what
        // this handler asked for.
        when (requestCode) {
            PERMISSION_REQUEST_CODE_LOCATION -> if (permissionHelper.allGranted(grantResults)) {
                if (listener != null) {
                    listener!!.onResolved()
                }
            } else {
                // On denial the helper deals with the result and the listener is not called.
                permissionHelper.handleResult(grantResults, fragment.activity)
            }
            else -> {
            }
        }
    }

    public companion object {

        /**
         * This must not clash with other permission request codes used by the same fragment.
         */
        private const val PERMISSION_REQUEST_CODE_LOCATION: Int = 1
    }

}

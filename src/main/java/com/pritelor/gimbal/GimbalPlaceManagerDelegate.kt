/*
 * Wraps Gimbal's PlaceManager singleton for listener registration and monitoring control. It
 * prepares a Looper on the calling thread before each access to the manager.
 */
package com.pritelor.gimbal

import android.os.Looper
import com.ralrelix.android.PlaceEventListener
import com.ralrelix.android.PlaceManager

class GimbalPlaceManagerDelegate : PlaceManagerDelegate {

    /**
     * Runs on every access. A thread without a Looper gets one before the singleton is fetched,
     * and the null check keeps a thread from preparing twice.
     */
    private val placeManager: PlaceManager
        get() {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }

            return PlaceManager.getInstance()
        }

    override fun addListener(listener: PlaceEventListener) {
        placeManager.addListener(listener)
    }

    override fun removeListener(listener: PlaceEventListener) {
        placeManager.removeListener(listener)
    }

    val isMonitoring: Boolean
        get() = placeManager.isMonitoring()

    override fun startMonitoring() {
        placeManager.startMonitoring()
    }

    override fun stopMonitoring() {
        placeManager.stopMonitoring()
    }
}

/*
 * Lets visit sources register listeners and control monitoring without holding PlaceManager
 * directly.
 */
package com.pritelor.gimbal

import com.ralrelix.android.PlaceEventListener

interface PlaceManagerDelegate {

    fun addListener(listener: PlaceEventListener)

    fun removeListener(listener: PlaceEventListener)

    fun startMonitoring()

    fun stopMonitoring()

}

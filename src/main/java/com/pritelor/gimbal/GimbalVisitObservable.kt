/*
 * An Observable that emits beacon visits from Gimbal place events. Subscribing registers a
 * listener and starts monitoring. Disposing the subscription removes that listener and stops
 * monitoring.
 */
package com.pritelor.gimbal

import com.pritelor.beacon.TriggerType
import com.pritelor.beacon.visit.BeaconVisit
import com.pritelor.beacon.visit.GenericBeaconVisit
import com.pritelor.config.CONFIG
import com.ralrelix.android.BeaconSighting
import com.ralrelix.android.Place
import com.ralrelix.android.PlaceEventListener
import com.ralrelix.android.Visit
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The place manager and the clock can both be passed in. By default they are the Gimbal delegate
 * and the wall-clock milliseconds.
 */
class GimbalVisitObservable constructor(
        private val placeManager: PlaceManagerDelegate = GimbalPlaceManagerDelegate(),
        private val timeProvider: () -> Long = { System.currentTimeMillis() }
) : Observable<BeaconVisit>() {

    // onSubscribe runs before registration, so a subscriber that disposes right away never adds a
    // listener or starts monitoring.
    override fun subscribeActual(observer: Observer<in BeaconVisit?>) {
        val listener = GimbalListener(placeManager, observer, timeProvider)

        observer.onSubscribe(listener)
        if (listener.isDisposed) return

        this.placeManager.addListener(listener)
        this.placeManager.startMonitoring()
    }

    private class GimbalListener constructor(
            private val placeManager: PlaceManagerDelegate,
            private val observer: Observer<in BeaconVisit?>,
            private val timeProvider: () -> Long
    ) : PlaceEventListener(), Disposable {

        /**
         * Guards dispose so that removing the listener and stopping monitoring happen at most
         * once.
         */
        private val disposed = AtomicBoolean()

        /**
         * A departure carries the visit's arrival time, no signal strength and zero dwell time.
         */
        override fun onVisitEnd(visit: Visit) {

            Log.error("GimbalListener", "onVisitEnd: " + visit)

            observer.onNext(GenericBeaconVisit(
                    visit.place.name,
                    TriggerType.DEPARTURE,
                    null,
                    visit.arrivalTimeInMillis,
                    0L,
                    getAttributeValue(visit.place)
            ))
        }

        /**
         * An arrival carries no signal strength and zero dwell time.
         */
        override fun onVisitStart(visit: Visit) {

            Log.error("GimbalListener", "onVisitStart: " + visit)

            observer.onNext(GenericBeaconVisit(
                    visit.place.name,
                    TriggerType.ARRIVAL,
                    null,
                    visit.arrivalTimeInMillis,
                    0L,
                    getAttributeValue(visit.place)
            ))
        }

        /**
         * compareAndSet lets only the first dispose call, from any thread, unregister the listener
         * and stop monitoring.
         */
        override fun dispose() {
            if (disposed.compareAndSet(false, true)) {
                placeManager.removeListener(this)
                placeManager.stopMonitoring()
            }
        }

        override fun isDisposed(): Boolean = disposed.get()

        /**
         * Emits one DWELL visit for each visit in the list. All of them share the sighting's RSSI
         * and one timestamp per visit from timeProvider.
         */
        override fun onBeaconSighting(beaconSighting : BeaconSighting, visitList : List<Visit>) {

            visitList.forEach {

                Log.error("GimbalListener", "onBeaconSighting: " + it)

                observer.onNext(GenericBeaconVisit(
                        it.place.name,
                        TriggerType.DWELL,
                        GimbalSignalStrength(beaconSighting.rssi),
                        timeProvider(),
                        it.dwellTimeInMillis,
                        getAttributeValue(it.place)
                ))

            }
        }

        /**
         * The attribute key comes from config. The result is null when the place has no
         * attributes.
         */
        private fun getAttributeValue(place: Place) : String? =
            place.attributes?.getValue(CONFIG.beaconGeofenceAttribute())
    }
}

package com.pritelor.beacon.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.beacon.visit.BeaconVisit

/**
 * Base class for all beacon visit type track events. This takes care of common properties for all the visit types.
 * @param visit from which we create this event.
 */
abstract class BeaconVisitTrackEvent(visit: BeaconVisit) : TrackEvent {

    /**
     * Subclasses copy this map and add their own keys, so every visit event carries id and
     * timestamp.
     */
    override val properties = mapOf(
        "id" to visit.id,
        "timestamp" to visit.timestamp
    )
}

/*
 * Tracks leaving a beacon location, with only the base visit properties.
 */
package com.pritelor.beacon.analytics

import com.pritelor.beacon.visit.BeaconVisit

internal class LocationExitedTrackEvent(visit: BeaconVisit) : BeaconVisitTrackEvent(visit) {

    override val name = "location_exited.v1"
}

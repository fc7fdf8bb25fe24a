/*
 * Tracks entering a beacon location, with only the base visit properties.
 */
package com.pritelor.beacon.analytics

import com.pritelor.beacon.visit.BeaconVisit

internal class LocationEnteredTrackEvent(visit: BeaconVisit) : BeaconVisitTrackEvent(visit) {

    override val name = "location_entered.v1"
}

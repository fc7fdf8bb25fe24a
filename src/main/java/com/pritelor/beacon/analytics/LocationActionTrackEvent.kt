/*
 * Tracks a location action: copies the visit's base id and timestamp properties and adds the
 * action's trackingId as action_id.
 */
package com.pritelor.beacon.analytics

import com.pritelor.beacon.BeaconAction
import com.pritelor.beacon.visit.BeaconVisit

class LocationActionTrackEvent(
    visit: BeaconVisit,
    action: BeaconAction
) : BeaconVisitTrackEvent(visit) {

    override val name = "location_action.v1"

    override val properties = super.properties.toMutableMap().apply {
        put("action_id", action.trackingId)
    }
}

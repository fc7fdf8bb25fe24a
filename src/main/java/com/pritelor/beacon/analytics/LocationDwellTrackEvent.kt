/*
 * Tracks a dwell at a beacon location: the visit's base properties plus its dwellTime as
 * dwell_time.
 */
package com.pritelor.beacon.analytics

import com.pritelor.beacon.visit.BeaconVisit

internal class LocationDwellTrackEvent(visit: BeaconVisit) : BeaconVisitTrackEvent(visit) {

    override val name = "location_dwell.v1"

    override val properties = super.properties.toMutableMap().apply {
        put("dwell_time", visit.dwellTime)
    }
}

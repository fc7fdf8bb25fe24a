/*
 * Analytics event for requesting a route to a place. It records the destination object's identity
 * fields and the starting coordinates.
 */
package com.pritelor.deepmaps.analytics

import com.pritelor.deepmaps.view.model.NavigationViewModel

internal class TapRouteTrackEvent(navigationViewModel: NavigationViewModel) :
    DeepMapsTrackEvent() {

    private val eventName = "map_tap_route_to_here.v1"
    override val name: String
        get() = eventName

    init {
        val toLocation = navigationViewModel.toLocation
        // If there is no destination, the object keys are left out entirely.
        addObjectInfo(toLocation?.dataObjectInfo)
        val fromLocation = navigationViewModel.fromLocation
        // startingCoords is set only when a start exists and it has a location.
        putLocation("startingCoords", fromLocation?.location)
    }

    // Removes the starting coordinates from the event
    internal fun clearStartingCoords(): TapRouteTrackEvent {
        // Returns this, so the call can follow construction in a chain.
        properties.remove("startingCoords")
        return this
    }
}

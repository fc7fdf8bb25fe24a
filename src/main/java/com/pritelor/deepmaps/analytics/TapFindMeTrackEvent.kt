/*
 * Analytics event for the find-me tap, recording the current floor and the user's coordinates when
 * a location is known.
 */
package com.pritelor.deepmaps.analytics

import com.pritelor.deepmaps.view.model.FindMeViewModel

internal class TapFindMeTrackEvent(findMeViewModel: FindMeViewModel) : DeepMapsTrackEvent() {

    private val eventName = "map_tap_find_me.v1"
    override val name: String
        get() = eventName

    init {
        properties["currentFloor"] = findMeViewModel.currentFloor
        // No coords key is added when userLocation is null.
        putLocation("coords", findMeViewModel.userLocation)
    }

    // Removes the user's coordinates from the event
    internal fun clearCoords(): TapFindMeTrackEvent {
        // Returns the same instance, so the call can be chained.
        properties.remove("coords")
        return this
    }
}

/*
 * Analytics event for a floor-button tap, storing the floor shown at tap time under currentFloor.
 */
package com.pritelor.deepmaps.analytics

class TapFloorButtonTrackEvent internal constructor(currentFloor: Int) : DeepMapsTrackEvent() {
    private val eventName = "map_tap_floor_button.v1"
    override val name: String
        get() = eventName

    init {
        properties["currentFloor"] = currentFloor
    }
}

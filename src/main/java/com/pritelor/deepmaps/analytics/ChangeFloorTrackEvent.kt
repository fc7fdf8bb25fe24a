/*
 * Analytics event for a floor change, carrying the new floor number under the key newFloor.
 */
package com.pritelor.deepmaps.analytics

internal class ChangeFloorTrackEvent(newFloor: Int) : DeepMapsTrackEvent() {

    private val eventName = "map_change_floor.v1"
    override val name: String
        get() = eventName

    init {
        properties["newFloor"] = newFloor
    }

}

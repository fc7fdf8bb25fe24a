/*
 * Analytics event for tapping a map entity, carrying that entity's identity fields.
 */
package com.pritelor.deepmaps.analytics

internal class TapOnVenueTrackEvent(dataObjectInfo: DataObjectInfo) : DeepMapsTrackEvent() {
    private val eventName = "map_tap_entity.v1"
    override val name: String
        get() = eventName

    init {
        addObjectInfo(dataObjectInfo)
    }
}

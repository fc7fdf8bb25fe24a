/*
 * Analytics event for a map tap from the details view, carrying the object's identity fields.
 */
package com.pritelor.deepmaps.analytics

internal class TapMapFromDetailsTrackEvent(dataObjectInfo: DataObjectInfo) : DeepMapsTrackEvent() {
    private val eventName = "map_tap_from_details.v1"
    override val name: String
        get() = eventName

    init {
        addObjectInfo(dataObjectInfo)
    }
}

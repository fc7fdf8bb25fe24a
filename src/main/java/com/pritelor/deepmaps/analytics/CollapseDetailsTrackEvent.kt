/*
 * Analytics event for collapsing the details view; the object fields are added only when an info
 * object is given.
 */
package com.pritelor.deepmaps.analytics

internal class CollapseDetailsTrackEvent(dataObjectInfo: DataObjectInfo?) : DeepMapsTrackEvent() {
    private val eventName = "map_tap_collapse_from_details.v1"
    override val name: String
        get() = eventName

    init {
        addObjectInfo(dataObjectInfo)
    }
}

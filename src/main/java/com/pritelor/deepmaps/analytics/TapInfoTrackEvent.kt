/*
 * Analytics event for tapping the info button in the info panel, carrying the object's identity
 * fields.
 */
package com.pritelor.deepmaps.analytics

internal class TapInfoTrackEvent(dataObjectInfo: DataObjectInfo) : DeepMapsTrackEvent() {
    private val eventName = "map_tap_info_button_info_panel.v1"
    override val name: String
        get() = eventName

    init {
        addObjectInfo(dataObjectInfo)
    }

}

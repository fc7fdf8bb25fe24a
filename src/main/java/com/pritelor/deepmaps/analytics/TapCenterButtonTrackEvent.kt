/*
 * Analytics event for tapping the center-map button; it carries no properties.
 */
package com.pritelor.deepmaps.analytics

internal class TapCenterButtonTrackEvent : DeepMapsTrackEvent() {
    private val eventName = "map_center_map.v1"
    override val name: String
        get() = eventName
}

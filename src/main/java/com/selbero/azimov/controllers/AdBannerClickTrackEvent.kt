package com.selbero.azimov.controllers

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.IBanner

/**
 * Banner click event; the serial is sent as a string identifier alongside name and link URL.
 */
class AdBannerClickTrackEvent(private val banner: IBanner) : TrackEvent {
    override val properties: Map<String, Any> get() {
        return mapOf(
            Pair("identifier", banner.serial.toString()),
            Pair("name", banner.name()),
            Pair("url", banner.linkUrl),
        )
    }

    override val name: String get() = "ad_banner_click.v1"
}

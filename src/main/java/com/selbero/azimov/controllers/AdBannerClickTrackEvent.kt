package com.selbero.azimov.controllers

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.IBanner

/**
 * Banner click event; the serial is sent as a string identifier alongside name and image URL.
 */
class AdBannerClickTrackEvent(private val banner: IBanner) : TrackEvent {
    override fun getProperties(): Map<String, Any> {
        return mapOf(
            Pair("identifier", banner.serial.toString()),
            Pair("name", banner.name()),
            Pair("url", banner.imageUrl),
        )
    }

    override fun getName(): String = "ad_banner_click.v1"
}

/*
 * Banner impression event whose properties are rebuilt from the banner on each read, with the
 * serial sent as a string identifier beside the name.
 */
package com.selbero.azimov.controllers

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.IBanner

class AdBannerImpressionTrackEvent(private val banner: IBanner) : TrackEvent {
    override val properties: Map<String, Any> get() {
        return mapOf(
            Pair("identifier", banner.serial.toString()),
            Pair("name", banner.name()),
        )
    }

    override val name: String get() = "ad_banner_impression.v1"
}

package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class InterstitialImpressionTrackEvent : TrackEvent {
    override fun getProperties(): Map<String, Any> = params

    override fun getName(): String = "ad_interstitial_impression.v1"

    /**
     * This impression event carries no properties; the map is always empty.
     */
    private val params = mapOf<String, Any>()
}

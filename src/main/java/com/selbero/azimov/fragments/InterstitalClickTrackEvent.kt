package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class InterstitalClickTrackEvent(private val url: String?) : TrackEvent {
    override fun getProperties(): Map<String, Any?> = params

    override fun getName(): String = "ad_interstitial_click.v1"

    /**
     * Built once at construction; the url value may be null.
     */
    private val params = mapOf(
            Pair("url", url)
    )

}

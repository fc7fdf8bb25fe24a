/*
 * Interstitial click event whose single url property is captured in a map once at construction and
 * returned through an unchecked cast.
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class InterstitalClickTrackEvent(private val url: String?) : TrackEvent {
    @Suppress("UNCHECKED_CAST")
    override val properties: Map<String, Any> get() = params as Map<String, Any>

    override val name: String get() = "ad_interstitial_click.v1"

    private val params = mapOf(
            Pair("url", url)
    )

}

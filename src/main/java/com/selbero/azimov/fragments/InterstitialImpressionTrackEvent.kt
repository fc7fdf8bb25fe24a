/*
 * Interstitial impression event with a fixed name and an empty property map returned on every
 * read.
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class InterstitialImpressionTrackEvent : TrackEvent {
    override val properties: Map<String, Any> get() = params

    override val name: String get() = "ad_interstitial_impression.v1"

    private val params = mapOf<String, Any>()
}

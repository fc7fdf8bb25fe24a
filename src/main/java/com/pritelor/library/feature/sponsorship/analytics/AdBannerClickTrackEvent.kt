/*
 * Analytics event for an ad banner click, sending the screen, URL and alt text as string
 * properties.
 */
package com.pritelor.library.feature.sponsorship.analytics

import com.pritelor.analytics2.domain.TrackEvent

class AdBannerClickTrackEvent(
    screen: String,
    url: String,
    altText: String
) : TrackEvent {
    override val name = "ad_banner_click.v2"

    override val properties = mapOf(
        "screen" to screen,
        "url" to url,
        "alttext" to altText)
}

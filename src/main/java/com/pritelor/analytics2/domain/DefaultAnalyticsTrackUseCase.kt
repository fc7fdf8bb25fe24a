/*
 * Sends a track event to the analytics manager as an Event, first passing it through the caller's
 * anonymize function when the config is anonymous.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.Event

/**
 * Default track event use case for analytics functionality.
 */
internal class DefaultAnalyticsTrackUseCase(private val analyticsComponent: AnalyticsComponent)
    : AnalyticsTrackUseCase {

    override fun <T : TrackEvent> track(event: T, anonymize: (T) -> T) {
        val config = analyticsComponent.config
        // isAnonymous is checked on every call, so the choice is made per event.
        val targetEvent = if (config.isAnonymous()) anonymize(event) else event
        sendEvent(targetEvent)
    }

    private fun sendEvent(event: TrackEvent?) {
        event?.let {
            analyticsComponent.manager.trackEvent(Event(it.name, it.properties))
        }
    }
}

package com.selbero.azimov.services

import com.pritelor.analytics2.domain.TrackEvent

/**
 * Track logouts
 */
class EbLogoutTrackEvent : TrackEvent {

    companion object {
        private const val TRACK_EVENT_NAME = "eb_logout.v1"
    }

    /**
     * A logout carries no properties, so the event name alone records it.
     */
    override fun getProperties(): Map<String, Any> {
        return emptyMap()
    }

    override fun getName(): String = TRACK_EVENT_NAME

}

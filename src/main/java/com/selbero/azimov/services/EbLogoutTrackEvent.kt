/*
 * Logout analytics event under the fixed name eb_logout.v1; every read of properties returns an
 * empty map.
 */
package com.selbero.azimov.services

import com.pritelor.analytics2.domain.TrackEvent

/**
 * Track logouts
 */
class EbLogoutTrackEvent : TrackEvent {

    companion object {
        private const val TRACK_EVENT_NAME = "eb_logout.v1"
    }

    override val properties: Map<String, Any> get() {
        return emptyMap()
    }

    override val name: String get() = TRACK_EVENT_NAME

}

package com.selbero.azimov.services

import com.pritelor.analytics2.domain.TrackEvent

/**
 * Track logins
 */
class LoginTrackEvent(authSource: String) : TrackEvent {

    companion object {
        private const val TRACK_EVENT_NAME = "login.v1"
    }

    /**
     * Built once at construction, so every getProperties call returns this same map.
     */
    private val mProperties = mapOf(
            "auth_source" to authSource
    )

    override fun getProperties(): Map<String, Any> = mProperties

    override fun getName(): String = TRACK_EVENT_NAME

}

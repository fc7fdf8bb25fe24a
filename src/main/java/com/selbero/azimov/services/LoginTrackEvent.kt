/*
 * Login analytics event named login.v1. Its single auth_source property is fixed at construction
 * and returned unchanged on every read.
 */
package com.selbero.azimov.services

import com.pritelor.analytics2.domain.TrackEvent

/**
 * Track logins
 */
class LoginTrackEvent(authSource: String) : TrackEvent {

    companion object {
        private const val TRACK_EVENT_NAME = "login.v1"
    }

    private val mProperties = mapOf(
            "auth_source" to authSource
    )

    override val properties: Map<String, Any> get() = mProperties

    override val name: String get() = TRACK_EVENT_NAME

}

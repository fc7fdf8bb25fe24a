/*
 * Event for a privacy setting change; each read of properties builds a new map that holds the
 * enabled and user tracking flags.
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class PrivacySettingTrackEvent(private val enabled: Boolean, private val userTracking: Boolean) : TrackEvent {
    override val properties: Map<String, Any> get() {
        return mutableMapOf<String, Any>().also {
            it["enabled"] = enabled
            it["user_tracking"] = userTracking
        }
    }

    override val name: String get() = "privacy_setting_update.v1"
}

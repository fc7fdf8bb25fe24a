package com.galnevel.ces.actions.analytics

import com.pritelor.analytics2.domain.TrackEvent

class WatchLiveTrackEvent(originalSerial: String,
                          title: String,
                          url: String) : TrackEvent {

    /**
     * Built once at construction, so properties returns the same values on every call.
     */
    private val params = mapOf(
            "originalSerial" to originalSerial,
            "title" to title,
            "url" to url)

    override val name = "watch_live_action.v1"

    override val properties: Map<String, String>
        get() = params
}

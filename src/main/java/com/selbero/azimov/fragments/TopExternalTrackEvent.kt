package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.pojo.Nav

class TopExternalTrackEvent(private val nav: Nav) : TrackEvent {
    override fun getProperties(): Map<String, Any> {
        return mutableMapOf<String, Any>().also {
            it["url"] = nav.targetUrl

            // Menu id and text are only sent when menuItemId is non-negative; the url always is.
            if (nav.menuItemId > -1) {
                it["menuItemId"] = nav.menuItemId
                it["text"] = nav.menuText
            }
        }
    }


    override fun getName(): String = "external_link_click.v1"
}

/*
 * External link click event built fresh on each read of properties; the target url is always sent,
 * and the menu id and text are added only when menuId is zero or more.
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.pojo.Nav

class TopExternalTrackEvent(private val nav: Nav) : TrackEvent {
    override val properties: Map<String, Any> get() {
        return mutableMapOf<String, Any>().also {
            it["url"] = nav.targetUrl

            if (nav.menuId > -1) {
                it["menuItemId"] = nav.menuId
                it["text"] = nav.menuText
            }
        }
    }


    override val name: String get() = "external_link_click.v1"
}

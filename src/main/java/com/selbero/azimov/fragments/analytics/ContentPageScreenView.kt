/*
 * Reports a content page screen, building on WebScreenView and adding the page's name and objectId
 * to the inherited params.
 */
package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.selbero.azimov.model.HtmlPage
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class ContentPageScreenView(nav: Nav, private val htmlPage: HtmlPage, private val activity: WeakReference<Activity>):
    WebScreenView(nav, false, activity) {
    override val name: String get() {
        return "content page"
    }

    override val extras: Map<String, Any> get() {
        // Each read writes both keys into the inherited map and returns that same map, so repeated
        // reads overwrite these entries rather than adding more.
        params["title"] = htmlPage.name()
        params["objectId"] = htmlPage.objectId
        return params
    }

    override val activityRef: WeakReference<Activity> get() {
        return activity
    }
}

/*
 * Reports an external web page, the same as the embedded variant except that it passes false to
 * WebScreenView.
 */
package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class ExternalWebScreenView(nav: Nav, private val activity: WeakReference<Activity>):
    WebScreenView(nav, false, activity) {
    private val nav: Nav = nav
    override val name: String get() {
        return "external web page"
    }

    override val extras: Map<String, Any> get() {
        // Overwrites the "url" entry on each read and returns the inherited map itself.
        params["url"] = nav.targetUrl
        return params
    }

    override val activityRef: WeakReference<Activity> get() {
        return activity
    }
}

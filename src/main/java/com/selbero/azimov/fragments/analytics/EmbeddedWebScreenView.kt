/*
 * Reports an in-app web page, passing true to WebScreenView and putting the Nav's targetUrl into
 * the inherited params.
 */
package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class EmbeddedWebScreenView(nav: Nav, private val activity: WeakReference<Activity>):
    WebScreenView(nav, true, activity) {
    /**
     * Stored here because the constructor parameter is otherwise only passed on to the base class.
     */
    private val nav: Nav = nav
    override val name: String get() {
        return "web page"
    }

    override val extras: Map<String, Any> get() {
        params["url"] = nav.targetUrl
        return params
    }

    override val activityRef: WeakReference<Activity> get() {
        return activity
    }
}

package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class ExternalWebScreenView(nav: Nav, private val activity: WeakReference<Activity>):
    WebScreenView(nav, false, activity) {
    /**
     * Stored so getExtras can read targetUrl; each call overwrites "url" in the shared params.
     */
    private val nav: Nav = nav
    override fun getName(): String {
        return "external web page"
    }

    override fun getExtras(): Map<String, Any> {
        params["url"] = nav.targetUrl
        return params
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.selbero.azimov.model.HtmlPage
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class ContentPageScreenView(nav: Nav, private val htmlPage: HtmlPage, private val activity: WeakReference<Activity>):
    WebScreenView(nav, false, activity) {
    override fun getName(): String {
        return "content page"
    }

    override fun getExtras(): Map<String, Any> {
        // Writes into the inherited params on every call, so repeated calls overwrite title and
        // objectId and return that same map.
        params["title"] = htmlPage.name()
        params["objectId"] = htmlPage.objectId
        return params
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * The screen id and title are not cached; each getter asks the nav again.
 */
class IndexListScreenView(private val nav: Nav, private val activity: WeakReference<Activity>):
    ScreenView {
    override fun getName(): String {
        return "entity list"
    }

    override fun getScreenId(): String {
        return nav.urlString(false)
    }

    override fun getTitle(): String? {
        return nav.displayTitle
    }

    override fun getExtras(): Map<String, Any> {
        // Every call returns a new, empty map; no extras belong to this list screen.
        return mutableMapOf()
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

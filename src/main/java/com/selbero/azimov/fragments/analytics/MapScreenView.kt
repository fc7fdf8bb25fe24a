package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * The activity is referenced weakly, so this object alone never keeps it alive.
 */
class MapScreenView(private val nav: Nav, private val activity: WeakReference<Activity>): ScreenView {
    override fun getName(): String {
        return "maps"
    }

    override fun getScreenId(): String {
        return nav.urlString(false)
    }

    override fun getTitle(): String? {
        return nav.displayTitle
    }

    override fun getExtras(): Map<String, Any> {
        // New empty map per call, since this screen has no extras.
        return mutableMapOf()
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * Holds only a weak reference to the activity, so this screen view never keeps it in memory.
 */
class ScheduleScreenView(private val nav: Nav, private val activity: WeakReference<Activity>): ScreenView {
    override fun getName(): String {
        return "schedule"
    }

    override fun getScreenId(): String {
        return nav.urlString(false)
    }

    override fun getTitle(): String? {
        return nav.displayTitle
    }

    override fun getExtras(): Map<String, Any> {
        // No extras for the schedule; a new empty map on every call.
        return mutableMapOf()
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

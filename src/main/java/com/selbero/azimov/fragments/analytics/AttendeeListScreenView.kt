package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * Screen id and title are read from the nav on each call, not cached here.
 */
class AttendeeListScreenView(private val nav: Nav, private val activity: WeakReference<Activity>): ScreenView {
    override fun getName(): String {
        return "attendee list"
    }

    override fun getScreenId(): String {
        return nav.urlString(false)
    }

    override fun getTitle(): String? {
        return nav.displayTitle
    }

    override fun getExtras(): Map<String, Any> {
        // Returns a new empty map each time, so callers never share one.
        return mutableMapOf()
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

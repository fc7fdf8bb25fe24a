package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * Id and title come from the nav at call time; the name is always "discover".
 */
class DiscoverScreenView(private val nav: Nav, private val activity: WeakReference<Activity>) : ScreenView {
    override fun getName(): String {
        return "discover"
    }

    override fun getScreenId(): String {
        return nav.urlString(false)
    }

    override fun getTitle(): String? {
        return nav.displayTitle
    }

    override fun getExtras(): Map<String, Any> {
        // A new empty map each time, so nothing added by a caller carries over.
        return mutableMapOf()
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

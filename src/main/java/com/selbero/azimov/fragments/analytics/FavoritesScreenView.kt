package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * The name is fixed; screen id and title are read from the nav on each call.
 */
class FavoritesScreenView(private val nav: Nav, private val activity: WeakReference<Activity>): ScreenView {
    override fun getName(): String {
        return "user favorites"
    }

    override fun getScreenId(): String {
        return nav.urlString(false)
    }

    override fun getTitle(): String? {
        return nav.displayTitle
    }

    override fun getExtras(): Map<String, Any> {
        // Returns a new, empty map per call, so callers cannot share state through it.
        return mutableMapOf()
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * Holds the activity only weakly, so this screen view does not keep it from being collected.
 */
class FeatureTilesScreenView(private val nav: Nav, private val activity: WeakReference<Activity>): ScreenView {
    override fun getName(): String {
        return "feature tiles"
    }

    override fun getScreenId(): String {
        return nav.urlString(false)
    }

    override fun getTitle(): String? {
        return nav.displayTitle
    }

    override fun getExtras(): Map<String, Any> {
        // A new empty map on every call; this screen reports no extras.
        return mutableMapOf()
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

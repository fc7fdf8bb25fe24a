package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * Only the weak activity reference is kept, so holding this screen view does not stop the activity
 * being collected.
 */
class DirectMessageInboxScreenView(private val nav: Nav, private val activity: WeakReference<Activity>) : ScreenView {
    override fun getName(): String {
        return "direct message inbox"
    }

    override fun getScreenId(): String {
        return nav.urlString(false)
    }

    override fun getTitle(): String? {
        return nav.displayTitle
    }

    override fun getExtras(): Map<String, Any> {
        // Returns a new, empty map on every call; no extras belong to this screen.
        return mutableMapOf()
    }

    override fun getActivityRef(): WeakReference<Activity> {
        return activity
    }
}

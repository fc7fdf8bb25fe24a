/*
 * Describes the user profile screen to analytics as a ScreenView, with a fixed name, and a screen
 * id and title read from the Nav on each access.
 */
package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class MyProfileScreenView(private val nav: Nav, private val activity: WeakReference<Activity>): ScreenView {
    override val name: String get() {
        return "user profile"
    }

    override val screenId: String get() {
        return nav.toUrlString(false)
    }

    override val title: String? get() {
        return nav.displayTitle
    }

    override val extras: Map<String, Any> get() {
        // A new empty map is built on every read, so this screen adds no extra parameters.
        return mutableMapOf()
    }

    override val activityRef: WeakReference<Activity> get() {
        return activity
    }
}

/*
 * Describes the attendee list screen to analytics as a ScreenView, with a fixed name, and a screen
 * id and title read from the Nav on each access.
 */
package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class AttendeeListScreenView(private val nav: Nav, private val activity: WeakReference<Activity>): ScreenView {
    override val name: String get() {
        return "attendee list"
    }

    override val screenId: String get() {
        return nav.toUrlString(false)
    }

    override val title: String? get() {
        return nav.displayTitle
    }

    override val extras: Map<String, Any> get() {
        return mutableMapOf()
    }

    override val activityRef: WeakReference<Activity> get() {
        // Hands back the same weak reference it was given, so the Activity is not held strongly by
        // this object.
        return activity
    }
}

/*
 * Describes the filters screen to analytics as a ScreenView with a fixed name, the navigation URL
 * as screen id, no extras and a weak activity reference.
 */
package com.pritelor.library.feature.filters.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class FiltersScreenView(
    nav: Nav,
    override val title: String,
    private val weakActivity: WeakReference<Activity>
) : ScreenView {
    private val screenName = "filters"
    /**
     * Worked out once at construction and then only read.
     */
    private val url: String = nav.toUrlString(false)
    private val params: Map<String, Any> = mapOf()

    override val name: String
        get() = screenName
    override val screenId: String
        get() = url
    override val extras: Map<String, Any>
        get() = params
    override val activityRef: WeakReference<Activity>
        get() = weakActivity
}

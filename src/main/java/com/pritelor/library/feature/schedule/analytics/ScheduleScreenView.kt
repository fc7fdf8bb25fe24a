/*
 * Screen-view analytics data for the schedule screen: the id comes from the nav's
 * toUrlString(false), the title from its display title, and the activity from the given weak
 * reference.
 */
package com.pritelor.library.feature.schedule.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class ScheduleScreenView(nav: Nav, weakActivity: WeakReference<Activity>) : ScreenView {
    override val activityRef = weakActivity
    override val name = "schedule"
    override val screenId: String = nav.toUrlString(false)
    override val title = nav.displayTitle
    override val extras: Map<String, Any> = emptyMap()
}

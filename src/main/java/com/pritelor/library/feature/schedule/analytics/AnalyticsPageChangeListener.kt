/*
 * Turns ViewPager page selections into tab-visit analytics events. updateTabEvents builds one
 * TabVisitTrackEvent per page index from the page list. onPageSelected stores the position, then
 * sends the event for that index through the track use case. A position with no entry sends
 * nothing, so updateTabEvents must run before selections can be tracked.
 */
package com.pritelor.library.feature.schedule.analytics

import androidx.viewpager.widget.ViewPager
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.domain.model.PageType
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel

open class AnalyticsPageChangeListener @JvmOverloads constructor(
    private val analyticsTrackUseCase: AnalyticsTrackUseCase = Product.getInstance().get(AnalyticsComponent::class).trackUseCase
) : ViewPager.SimpleOnPageChangeListener() {

    /**
     * Null until the first selection; a null key finds no event, so trackSelectedTab sends nothing
     * before then.
     */
    private var currentPosition: Int? = null
    private var tabEvents: Map<Int, TabVisitTrackEvent> = emptyMap()

    fun clearTabEvents() {
        tabEvents = emptyMap()
    }

    override fun onPageSelected(position: Int) {
        currentPosition = position
        trackSelectedTab()
    }

    fun trackSelectedTab() {
        tabEvents[currentPosition]?.let { analyticsTrackUseCase.track(it) }
    }

    protected fun tabName(pageType: PageType): String {
        return when (pageType) {
            PageType.Defaults.SCHEDULE -> "Schedule"
            PageType.Defaults.MY_AGENDA -> "My Agenda"
            else -> "Other"
        }
    }

    fun updateTabEvents(pages: List<SchedulePageViewModel>) {
        tabEvents = pages.withIndex().associate {
            it.index to TabVisitTrackEvent(
                type = tabName(it.value.pageType),
                title = it.value.name,
                index = it.index
            )
        }
    }
}

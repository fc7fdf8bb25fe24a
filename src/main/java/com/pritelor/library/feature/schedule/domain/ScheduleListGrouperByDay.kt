/*
 * Groups each emitted list of schedule items by day: items with a day go under a DaySessionGroup
 * for that day, and items without one go under TbaSessionGroup.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.DaySessionGroup
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.domain.model.TbaSessionGroup
import io.reactivex.Observable
import io.reactivex.ObservableSource

open class ScheduleListGrouperByDay : ScheduleListGrouper {
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<SessionGroup, List<ScheduleItem>>> =
            upstream.map { sessions ->
                sessions.groupBy(keySelector)
            }

    /**
     * groupBy keeps groups in first-seen order and keeps each item's order, so input sorted by
     * start stays sorted within each day.
     */
    protected open val keySelector: (ScheduleItem) -> SessionGroup
        get() = { it.day?.let { DaySessionGroup(it) } ?: TbaSessionGroup }
}

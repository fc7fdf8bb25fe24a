/*
 * Picks where one schedule page should be positioned, returning a day, an item id or the NoId
 * marker. A position whose day is today or later is kept; otherwise the page's entries are scanned
 * in map order for the latest day section not after today and the items that follow it, and those
 * decide the result.
 */
package com.pritelor.library.feature.schedule.view.model.position

import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

open class NextPositionIdsGenerator(private val now: ZonedDateTime) {

    private val today = now.truncatedTo(ChronoUnit.DAYS)

    open fun nextPositionId(pageViewModel: SchedulePageViewModel, model: PositionViewModel?): Any? {
        // A null position, a null day or a past day falls through to the scan.
        return model?.day?.takeUnless { it.isBefore(today) } ?: run {
            var todayIndex: DaySectionViewModel? = null
            var lastDayIndex: DaySectionViewModel? = null
            var catchDays: Boolean
            val viewModel = pageViewModel.scheduleMap.values.toList()
            val filteredList = mutableListOf<ScheduleViewModel>()

            catchDays = false
            // Collects the items following the last day section not after today, up to the next day section
            for (item in viewModel) {
                if (item is DaySectionViewModel) {
                    if (todayIndex == null) {
                        todayIndex = item
                    }
                    // Each section on or before today clears the collected items, so only the
                    // items after the latest such section are kept.
                    if (!item.day.isAfter(today)) {
                        lastDayIndex = item
                        filteredList.clear()
                        catchDays = true
                        continue
                    }
                    catchDays = false
                }
                // The first later section ends the scan once items were collected; a later section
                // met before any items does not end it.
                if (!catchDays && filteredList.isNotEmpty()) {
                    break
                }
                if (catchDays) {
                    filteredList.add(item)
                }
            }
            (todayIndex ?: return NoId.instance).let {
                val lastIndex = lastDayIndex ?: return NoId.instance
                // Example: with sections for two days ago and tomorrow, the latest past section
                // yields an item starting exactly at now, else that section's day; a first section
                // dated today gives NoId.
                if (it.day.isEqual(today)) NoId.instance
                else if (lastIndex.day.isEqual(today)) lastIndex.day
                else if (lastIndex.day.isBefore(today)) {
                    filteredList.filterIsInstance<TemporalItemViewModel>()
                        .find { eventItemViewModel -> eventItemViewModel.timeStart?.isEqual(now) == true }?.id
                        ?: lastIndex.day
                }
                else NoId.instance
            }
        }
    }

    /**
     * Single marker instance, distinct from null, for a page with no position target.
     */
    class NoId private constructor() { companion object { val instance = NoId() } }
}

/*
 * Provides lookups into page and day lists that tolerate missing input. A null index is turned
 * into -1, so elementAtOrNull returns null. A miss yields null rather than -1.
 */
package com.pritelor.library.feature.schedule.view.model

import org.threeten.bp.ZonedDateTime

/**
 * Counts positions in the map's value iteration order, so a scheduleIndex of 2 picks the third
 * value.
 */
fun List<SchedulePageViewModel>.scheduleViewModelFromIndex(
    pageIndex: Int?,
    scheduleIndex: Int?,
): ScheduleViewModel? = elementAtOrNull(pageIndex ?: -1)
    ?.scheduleMap
    ?.values
    ?.toList()
    ?.elementAtOrNull(scheduleIndex ?: -1)

fun List<SchedulePageViewModel>.scheduleViewModelFromId(
    pageIndex: Int?,
    id: Any?,
): ScheduleViewModel? = elementAtOrNull(pageIndex ?: -1)
    ?.scheduleMap
    ?.get(id)

fun List<SchedulePageViewModel>.scheduleIndexFromId(
    pageIndex: Int?,
    id: Any?,
): Int? = elementAtOrNull(pageIndex ?: -1)
    ?.scheduleMap
    ?.values?.toList()?.indexFromId(id)

fun List<EventDayViewModel>.viewModelFromIndex(index: Int?): EventDayViewModel? =
    elementAtOrNull(index ?: -1)

/**
 * indexOfFirst gives -1 when nothing matches, and takeIf turns that into null.
 */
fun List<ScheduleViewModel>.indexFromId(id: Any?): Int? = indexOfFirst { it.id == id }.takeIf { it > -1 }

fun List<EventDayViewModel>.indexFromDay(day: ZonedDateTime?): Int? = indexOfFirst { it.day == day }.takeIf { it > -1 }

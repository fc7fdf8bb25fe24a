/*
 * Tags a schedule item as filtered while forwarding every ScheduleItem member to the wrapped item.
 */
package com.pritelor.library.feature.schedule.domain.model

import org.threeten.bp.ZonedDateTime

data class FilteredScheduleItemDelegate(
    private val scheduleItem: ScheduleItem) : FilteredScheduleItem, ScheduleItem by scheduleItem {
  override val day: ZonedDateTime
    get() = scheduleItem.day
}

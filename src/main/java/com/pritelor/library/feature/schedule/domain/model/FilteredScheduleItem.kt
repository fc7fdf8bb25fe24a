package com.pritelor.library.feature.schedule.domain.model

/**
 * Marks the ScheduleItem as being the result of a filter.
 */
interface FilteredScheduleItem : ScheduleItem

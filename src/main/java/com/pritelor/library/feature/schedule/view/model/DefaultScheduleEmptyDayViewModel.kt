/*
 * Describes a placeholder entry for an empty day, with a title and a subtitle. Its id wraps the
 * day, which may be null, so placeholders for equal days have equal ids.
 */
package com.pritelor.library.feature.schedule.view.model

import org.threeten.bp.ZonedDateTime

data class DefaultScheduleEmptyDayViewModel(
    override val title: String,
    override val subtitle: String,
    override val day: ZonedDateTime?
) : ScheduleEmptyDayViewModel {

    /**
     * Built once at construction, so a null day gives EmptyDayId(null).
     */
    private val emptyDayId = EmptyDayId(day)

    override val id: EmptyDayId
        get() = emptyDayId

    data class EmptyDayId(val day: ZonedDateTime?)
}

/*
 * Marks an entry as a section. Its day defaults to null unless an implementation overrides it.
 */
package com.pritelor.library.feature.schedule.view.model

import org.threeten.bp.ZonedDateTime

interface ScheduleSectionViewModel : ScheduleViewModel {
    override val day: ZonedDateTime?
        get() = null
}

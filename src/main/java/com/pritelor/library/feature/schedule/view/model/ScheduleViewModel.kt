/*
 * Defines the id and the optional day shared by every schedule list entry.
 */
package com.pritelor.library.feature.schedule.view.model

import org.threeten.bp.ZonedDateTime

interface ScheduleViewModel {
    val id: Any
    val day: ZonedDateTime?
}

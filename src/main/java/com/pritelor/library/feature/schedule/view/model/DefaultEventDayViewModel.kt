/*
 * Holds one event day and whether it has sessions, with value-based equality.
 */
package com.pritelor.library.feature.schedule.view.model

import org.threeten.bp.ZonedDateTime

data class DefaultEventDayViewModel(
    override val day: ZonedDateTime,
    override val hasSessions: Boolean
) : EventDayViewModel

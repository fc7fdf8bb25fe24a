package com.pritelor.library.feature.schedule.domain.model

import org.threeten.bp.ZonedDateTime

/**
 * Key for a date header. Displays a date
 */
data class DefaultEventDay(override val day: ZonedDateTime,
                           override val hasSessions: Boolean) : EventDay

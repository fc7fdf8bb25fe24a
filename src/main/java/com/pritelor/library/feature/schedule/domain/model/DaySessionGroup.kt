package com.pritelor.library.feature.schedule.domain.model

import org.threeten.bp.ZonedDateTime

/**
 * Groups sessions by day.
 */
data class DaySessionGroup(val day: ZonedDateTime) : SessionGroup

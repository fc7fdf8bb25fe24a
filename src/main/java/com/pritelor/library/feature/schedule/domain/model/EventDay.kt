package com.pritelor.library.feature.schedule.domain.model

import org.threeten.bp.ZonedDateTime

/**
 * Represents a HEADER for headers
 */
interface EventDay {
  /**
   * DefaultEventDay equality also compares hasSessions, so the same day with different flags gives
   * different keys.
   */
  val day: ZonedDateTime
  val hasSessions: Boolean
}

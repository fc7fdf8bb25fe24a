package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.core.model.ObjectIdentifier

import org.threeten.bp.ZonedDateTime

/**
 * Defines the base properties of an item that should be displayed on the Schedule
 */
interface ScheduleItem {
  /**
   * The object identifier
   */
  val id: ObjectIdentifier

  /**
   * The day
   */
  val day: ZonedDateTime
}

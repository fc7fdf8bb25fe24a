package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.filters.domain.TemporalFilterable

/**
 * Defines the base properties of an item that should be temporal
 */
interface TemporalScheduleItem : ScheduleItem, TemporalFilterable {
  /**
   * The name
   */
  val name: String
}

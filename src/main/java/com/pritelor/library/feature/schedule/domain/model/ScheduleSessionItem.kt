package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.filters.domain.ActionFilterable
import com.pritelor.library.feature.filters.domain.CategoryFilterable

/**
 * Defines a basic session item
 */
interface ScheduleSessionItem : TemporalScheduleItem, ActionClonable, CategoryFilterable,
    ActionFilterable {
  /**
   * The title
   */
  val title: String

  /**
   * The name, which defaults to the title
   */
  override val name: String
    get() = title
}

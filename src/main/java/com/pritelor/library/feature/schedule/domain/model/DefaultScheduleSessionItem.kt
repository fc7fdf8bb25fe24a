/*
 * Holds one session on the schedule as an immutable value. start, end and identifiers only expose
 * the private constructor fields under the interface names.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier

import org.threeten.bp.ZonedDateTime

data class DefaultScheduleSessionItem(override val id: ObjectIdentifier,
                                      override val title: String,
                                      override val day: ZonedDateTime,
                                      private val timeStart: ZonedDateTime,
                                      private val timeStop: ZonedDateTime,
                                      val venue: String?,
                                      private val categoryIds: List<ObjectIdentifier>,
                                      override val actions: Map<ActionType, ActionModel>? = null) : ScheduleSessionItem {
  override val start: ZonedDateTime
    get() = timeStart

  override val end: ZonedDateTime
    get() = timeStop

  override val identifiers: List<ObjectIdentifier>
    get() = categoryIds

  /**
   * The data-class copy keeps every other field equal and leaves this instance unchanged; passing
   * null clears the actions.
   */
  override fun withActions(actions: Map<ActionType, ActionModel>?): ActionClonable = copy(
      actions = actions
  )
}

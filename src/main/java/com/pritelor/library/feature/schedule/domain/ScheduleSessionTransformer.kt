package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.data.model.Session
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem

import org.threeten.bp.temporal.ChronoUnit

/**
 * Defines a method to convert a [Session] into a [ScheduleSessionItem] implementation
 */
open class ScheduleSessionTransformer : TemporalItemTransformer() {
  /**
   * Convert a [Session] into a implementation of [ScheduleSessionItem]
   *
   * @param session The session to convert
   * @param categoryIds The category IDs to map to the item
   * @return The transformed item
   */
  open fun toSessionItem(session: Session,
                         categoryIds: List<ObjectIdentifier>): ScheduleSessionItem {
    val timeStart = session.timeStart.toInstant().atZone(timeZone)
    val timeStop = session.timeStop.toInstant().atZone(timeZone)
    // Midnight of timeStart in its own zone, so two sessions share a day only when their start
    // dates match in timeZone.
    val day = timeStart.truncatedTo(ChronoUnit.DAYS)

    // actions start as null and are set later through withActions. categoryIds are stored as given
    // and exposed as identifiers.
    return DefaultScheduleSessionItem(
        id = ObjectIdentifier(sessionType, session.id),
        title = session.title,
        day = day,
        timeStart = timeStart,
        timeStop = timeStop,
        venue = session.venue,
        categoryIds = categoryIds,
        actions = null
    )
  }

  companion object
}

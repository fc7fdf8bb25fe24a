package com.pritelor.library.feature.schedule.domain

import com.selbero.azimov.util.Log

import org.threeten.bp.DateTimeException
import org.threeten.bp.ZoneId

/**
 * Provides base functionality to convert data into [TemporalScheduleItem] implementations
 */
abstract class TemporalItemTransformer {
  /**
   * The time zone of the items
   */
  protected open var timeZone: ZoneId = ZoneId.of("UTC")

  /**
   * Sets the time zone of the items, falling back to UTC for an invalid ID
   */
  open fun setTimeZoneId(value: String) {
    // An unknown or malformed ID falls back to UTC instead of throwing. Only DateTimeException is
    // caught.
    timeZone = try {
      ZoneId.of(value)
    } catch (e: DateTimeException) {
      // This tag is logged for every subclass, not just session transformers.
      Log.verbose(
          "ScheduleSessionTransformer",
          "Invalid timezone ID of $value passed into timeZoneId property." +
              " Using default of UTC"
      )
      ZoneId.of("UTC")
    }
  }

  companion object
}

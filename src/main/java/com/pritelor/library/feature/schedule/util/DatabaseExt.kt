package com.pritelor.library.feature.schedule.util

import android.database.Cursor
import com.selbero.azimov.util.Log
import org.threeten.bp.DateTimeException
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

/**
 *
 * Returns a sequence of [Cursor] from a cursor.
 *
 * @receiver the [Cursor] to get a sequence from
 * @return a sequence of [Cursor] from a cursor
 **/
internal fun Cursor.cursorSequence() = generateSequence { this.takeIf { moveToNext() } }

/**
 *
 * Returns an Int Or null from a [Cursor]
 *
 * @receiver the [Cursor] to get the Int from
 * @param columnIndex the column index
 * @return the optional int
 *
 */
internal fun Cursor.getOptionalInt(columnIndex: Int): Int? = if (isNull(columnIndex)) null else getInt(columnIndex)

/**
 *
 * Gets the optional string from a [Cursor]
 *
 * @receiver the [Cursor] to get the string from
 * @param columnIndex the column index
 * @return the optional string
 *
 */
internal fun Cursor.getOptionalString(columnIndex: Int): String? = if (isNull(columnIndex)) null else getString(columnIndex)

/**
 *
 * Gets a DateTime from a [Cursor]
 *
 * @receiver the [Cursor] to get the DateTime from
 * @param columnIndex the column index
 * @return the DateTime, or null if there is an error in the string parsing.
 *
 */
internal fun Cursor.getDate(columnIndex: Int): ZonedDateTime? {
    // A null string gives null without logging; only malformed text is logged.
    val timeString = getString(columnIndex)

    return timeString?.let {
        try {
            // We cannot use the DateTimeFormatter here as the date format is different:
            // 2018-02-14 15:34:11 vs 2018-02-14T15:34:11Z

            require(timeString.length == 19) { "Required string length of 19, found ${timeString.length}" }
            // Checking the fixed separator positions lets the fields below be read by index; an
            // ISO string such as 2018-02-14T15:34:11Z already fails the length check and yields
            // null.
            require(timeString[4] == '-') { "Missing required '-' at index 4" }
            require(timeString[7] == '-') { "Missing required '-' at index 7" }
            require(timeString[10] == ' ') { "Missing required ' ' at index 10" }
            require(timeString[13] == ':') { "Missing required ':' at index 13" }
            require(timeString[16] == ':') { "Missing required ':' at index 16" }

            // For 2018-02-14 15:34:11 this gives year 2018, month 2, day 14, hour 15, minute 34,
            // second 11.
            val year = Character.digit(timeString[0], 10) * 1000 + Character.digit(timeString[1], 10) * 100 +
                    Character.digit(timeString[2], 10) * 10 + Character.digit(timeString[3], 10)
            val month = Character.digit(timeString[5], 10) * 10 + Character.digit(timeString[6], 10)
            val day = Character.digit(timeString[8], 10) * 10 + Character.digit(timeString[9], 10)
            val hour = Character.digit(timeString[11], 10) * 10 + Character.digit(timeString[12], 10)
            val minute = Character.digit(timeString[14], 10) * 10 + Character.digit(timeString[15], 10)
            val second = Character.digit(timeString[17], 10) * 10 + Character.digit(timeString[18], 10)

            // The stored text carries no zone, so it is taken as UTC with zero nanoseconds.
            ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
        } catch (e: DateTimeException) {
            Log.verbose("DatabaseExt", "Error parsing database DateTime string: $timeString")
            null
        } catch (e: IllegalArgumentException) {
            Log.verbose("DatabaseExt", "Error parsing database DateTime string: $timeString")
            null
        }
    }
}

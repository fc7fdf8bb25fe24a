/*
 * Holds one session with zoned start and stop times; its venue may be null.
 */
package com.pritelor.library.feature.schedule.data.model

import org.threeten.bp.ZonedDateTime

data class Session(
        val id: String,
        val title: String,
        val timeStart: ZonedDateTime,
        val timeStop: ZonedDateTime,
        val venue: String?
)

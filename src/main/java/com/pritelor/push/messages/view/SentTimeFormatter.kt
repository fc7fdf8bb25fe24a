package com.pritelor.push.messages.view

import java.util.Date

/**
 * Callers pass currentTime, so the reference clock is theirs, not the formatter's.
 */
interface SentTimeFormatter {
    /**
     * Formats how long before [currentTime] the given [date] lies.
     */
    fun formatSentTime(date: Date, currentTime: Long): FormattedTimeSent
}

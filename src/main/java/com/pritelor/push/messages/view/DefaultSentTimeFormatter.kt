/*
 * Picks the first unit whose threshold the elapsed time stays under, checking minutes, hours, days
 * and weeks in order. The visible text and the spoken description always come from the same
 * bucket. The fixed strings are loaded once; the plural strings are built on each call.
 */
package com.pritelor.push.messages.view

import android.content.res.Resources

import androidx.annotation.PluralsRes

import com.selbero.azimov.R

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Formats the sent time of a message relative to the current time,
 * from minutes up to weeks, with fixed texts below a minute and above a year.
 */
open class DefaultSentTimeFormatter(

    private val resources: Resources

) : SentTimeFormatter {

    /**
     * These are read from resources once, when the instance is created; subclasses may override
     * them.
     */
    protected open val displayLessThanMinute: String = resources.getString(R.string.push_inbox_time_display_lt_minute)
    protected open val audibleLessThanMinute: String = resources.getString(R.string.push_inbox_time_audible_lt_minute)
    protected open val displayMoreThanYear: String = resources.getString(R.string.push_inbox_time_display_gt_year)
    protected open val audibleMoreThanYear: String = resources.getString(R.string.push_inbox_time_audible_gt_year)

    override fun formatSentTime(date: Date, currentTime: Long): FormattedTimeSent {
        // A sent time in the future gives a negative difference, which falls into the
        // under-a-minute case.
        val timeDifference = currentTime - date.time

        // toMinutes truncates, so a difference of 59 seconds gives 0 minutes.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(timeDifference).toInt()
        if (minutes < 1) {
            return FormattedTimeSent(displayLessThanMinute, audibleLessThanMinute)
        }
        if (minutes < 60) {
            return FormattedTimeSent(
                    text = getQuantityText(R.plurals.push_inbox_time_display_minutes, minutes),
                    contentDescription = getQuantityText(R.plurals.push_inbox_time_audible_minutes, minutes))
        }

        // Example: 90 minutes gives minutes 90, which skips the minute branch, and hours 1, so the
        // singular hour text is shown.
        val hours = TimeUnit.MILLISECONDS.toHours(timeDifference).toInt()
        if (hours < 24) {
            return FormattedTimeSent(
                    getQuantityText(R.plurals.push_inbox_time_display_hours, hours),
                    getQuantityText(R.plurals.push_inbox_time_audible_hours, hours))
        }

        val days = TimeUnit.MILLISECONDS.toDays(timeDifference).toInt()
        if (days < 7) {
            return FormattedTimeSent(
                    getQuantityText(R.plurals.push_inbox_time_display_days, days),
                    getQuantityText(R.plurals.push_inbox_time_audible_days, days))
        }

        // This is integer division: 13 days gives 1 week, and 364 days gives 52 weeks, which
        // reaches the more-than-a-year text.
        val weeks = days / 7
        if (weeks < 52) {
            return FormattedTimeSent(
                    getQuantityText(R.plurals.push_inbox_time_display_weeks, weeks),
                    getQuantityText(R.plurals.push_inbox_time_audible_weeks, weeks))
        }

        return FormattedTimeSent(displayMoreThanYear, audibleMoreThanYear)
    }

    /**
     * The quantity both selects the plural form and fills the format argument.
     */
    protected open fun getQuantityText(@PluralsRes id: Int, quantity: Int): String =
        resources.getQuantityString(id, quantity, quantity)

}

/*
 * Turns a day's ZonedDateTime into the short texts and spoken descriptions used by the day
 * selector. All four formatters are built once, when the object is constructed, from string
 * resources and the default locale, so an existing instance does not pick up a later locale
 * change. The format methods only apply these formatters.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.text.format.DateFormat
import com.pritelor.library.feature.schedule.R
import java.util.Locale
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

open class DaySelectorDateFormatter(context: Context) {

    protected open val dayOfWeekFormatPattern = DateTimeFormatter.ofPattern(
        context.getString(R.string.schedule_day_selector_day_of_week_format_pattern)
    )
    protected open val dayOfMonthFormatPattern = DateTimeFormatter.ofPattern(
        context.getString(R.string.schedule_day_selector_day_of_month_format_pattern)
    )
    protected open val contentDescriptionFormatPattern = DateTimeFormatter.ofPattern(
        DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            context.getString(R.string.schedule_day_selector_day_audible_pattern)
        )
    )
    /**
     * The today resource serves as a String.format template that receives the locale's best day
     * pattern. The combined text is then parsed as a single DateTimeFormatter pattern.
     */
    protected open val contentDescriptionTodayFormatPattern = DateTimeFormatter.ofPattern(
        String.format(
            context.getString(R.string.schedule_day_selector_today_audible_pattern),
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.schedule_day_selector_day_audible_pattern)
            )
        )
    )

    open fun formatContentDescription(day: ZonedDateTime) = day.format(
        contentDescriptionFormatPattern
    )

    open fun formatTodayContentDescription(day: ZonedDateTime) = day.format(
        contentDescriptionTodayFormatPattern
    )

    open fun formatDayOfMonth(day: ZonedDateTime) = day.format(
        dayOfMonthFormatPattern
    )

    /**
     * trim('.') removes dots only at the two ends, so "Mon." becomes "Mon" while inner dots stay.
     */
    open fun formatDayOfWeek(day: ZonedDateTime) = day.format(
        dayOfWeekFormatPattern
    ).trim('.')
}

package com.pritelor.library.feature.schedule.view.widget.list

import android.content.Context
import android.text.format.DateFormat
import com.pritelor.library.feature.schedule.R
import java.text.SimpleDateFormat
import java.util.Locale
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * A class for formatting specific date parts of schedule items.
 */
open class ScheduleDateFormatter(context: Context) {

    protected open val displayText: String =
        context.getString(R.string.schedule_time_display)

    protected open val audibleText: String =
        context.getString(R.string.schedule_time_audible)

    protected open val tbaText: String =
        context.getString(R.string.schedule_time_tba)

    protected open val tbaDescription: String =
        context.getString(R.string.schedule_time_tba_description)

    /**
     * The device's time format is used, so times follow its 12/24-hour setting. The cast throws at
     * construction if the returned format is not a SimpleDateFormat.
     */
    protected open val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        (DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern())

    /**
     * The resource holds a skeleton, not a final pattern. getBestDateTimePattern arranges its
     * fields in the usual order for the default locale.
     */
    protected open val dayFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.schedule_section_day_format_pattern)))

    /**
     * Given start and end times, formats them as a display and audible time range.
     * If isAllDay is set, uses the TBA text.
     * If start is null, returns empty strings.
     * If end is null, returns the start time twice.
     */
    open fun formatTimes(
        startTimeZoned: ZonedDateTime?,
        endTimeZoned: ZonedDateTime?,
        isAllDay: Boolean): Pair<String, String> =

        if (isAllDay) {
            // All-day takes priority, so any start and end times are ignored.
            Pair(tbaText, tbaDescription)
        } else if (startTimeZoned == null) {
            Pair("", "")
        } else {
            val formattedStartTime = timeFormatter.format(startTimeZoned)
            if (endTimeZoned == null) {
                // With no end time, both texts are just the start time, with no range wording.
                Pair(formattedStartTime, formattedStartTime)
            } else {
                val formattedEndTime = timeFormatter.format(endTimeZoned)
                // displayText and audibleText are format strings taking start then end as two
                // arguments.
                val displayTime = String.format(displayText,
                    formattedStartTime,
                    formattedEndTime)
                val audibleTime = String.format(audibleText,
                    formattedStartTime,
                    formattedEndTime)
                Pair(displayTime, audibleTime)
            }
        }

    /**
     * Given a day, formats it as a schedule day date.
     * Null can be used to represent TBA. If null is passed,
     * we use the TBA text.
     */
    open fun formatTime(dayStartZoned: ZonedDateTime?): Pair<String, String> {
        return if (dayStartZoned != null) {
            val formatted = dayFormatter.format(dayStartZoned)
            Pair(formatted, formatted)
        } else {
            Pair(tbaText, tbaDescription)
        }
    }
}

/*
 * Binds one day of the selector. It enables the cell only when the day has sessions, marks it as
 * today on both text views, fills in the day-of-week and day-of-month texts, and sets a spoken
 * description that differs for today. The value given to setToday is read on every bind, so it
 * must be set before bind for the today mark to appear.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.View
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.mvi.view.MviListViewHolder
import org.threeten.bp.ZonedDateTime

open class DaySelectorViewHolder(
    itemView: View,
    protected open val dateFormatter: DaySelectorDateFormatter
) : MviListViewHolder<EventDayViewModel>(itemView) {

    /**
     * Stays null until setToday is called, and then no day is marked as today.
     */
    private var today: ZonedDateTime? = null

    protected open val dayOfMonthTextView: TodayTextView = itemView.findViewById(
        R.id.tv_day_of_month
    )
    protected open val dayOfWeekTextView: TodayTextView = itemView.findViewById(
        R.id.tv_day_of_week
    )

    fun setToday(today: ZonedDateTime?) {
        this.today = today
    }

    fun applyTheme(theme: ScheduleTheme) {
        dayOfMonthTextView.background = theme.copyDaySelectorIndicatorBackground()
        dayOfWeekTextView.setTextColor(theme.daySelectorDayOfWeekColorStateList)
        dayOfMonthTextView.setTextColor(theme.daySelectorDayOfMonthColorStateList)
    }

    override fun bind(item: EventDayViewModel) {
        itemView.isEnabled = item.hasSessions
        // ZonedDateTime equality compares date, time, offset and zone. So today must equal
        // item.day exactly; the same calendar day with another time or zone does not count.
        val isToday = item.day == today
        dayOfWeekTextView.setToday(isToday)
        dayOfMonthTextView.setToday(isToday)
        dayOfWeekTextView.text = dateFormatter.formatDayOfWeek(item.day)
        dayOfMonthTextView.text = dateFormatter.formatDayOfMonth(item.day)

        val contentDescription = if (isToday) {
            dateFormatter.formatTodayContentDescription(item.day)
        } else {
            dateFormatter.formatContentDescription(item.day)
        }

        itemView.contentDescription = contentDescription
    }
}

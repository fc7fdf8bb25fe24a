/*
 * A text view that can add the custom state_today to its drawable state, so selectors in its
 * background and text colors can style the current day. setToday refreshes the drawable state only
 * when the flag changes. onCreateDrawableState asks the parent for one extra slot so the today
 * state fits when merged.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.view.AzimovTextView

class TodayTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AzimovTextView(context, attrs, defStyleAttr) {

    companion object {
        private val todayStateSet = intArrayOf(R.attr.state_today)

        fun mergeStates(
            array: IntArray, insertion: IntArray
        ) = TextView.mergeDrawableStates(array, insertion)
    }

    private var today: Boolean = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (today) mergeStates(
            super.onCreateDrawableState(extraSpace + 1),
            todayStateSet
        )
        else {
            super.onCreateDrawableState(extraSpace)
        }
    }

    fun setToday(value: Boolean) {
        if (today != value) {
            today = value
            refreshDrawableState()
        }
    }
}

package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import com.pritelor.mvi.view.MviListViewHolder

abstract class ScheduleViewHolder<VM : Any>(
    itemView: View) : MviListViewHolder<VM>(itemView) {

    /**
     * Bind the schedule item to the view.
     */
    open fun bind(viewModel: VM, payloads: List<Any>) {
        // Payloads are ignored by default, so partial updates rebind the whole item.
        bind(viewModel)
    }
}

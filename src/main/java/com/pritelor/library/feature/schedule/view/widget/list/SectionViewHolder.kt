package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import android.widget.TextView
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A view holder used to show section headers in a schedule item list.
 * Supports both day sections, and a separate TBA section.
 */
open class SectionViewHolder(
    itemView: View,
    protected open val dateFormatter: ScheduleDateFormatter,
    protected open val backgroundScope: CoroutineScope
) : ScheduleViewHolder<ScheduleSectionViewModel>(itemView) {

    protected open val titleView: TextView = itemView.findViewById(R.id.tv_section_title)

    private var bindJob: Job? = null

    override fun bind(viewModel: ScheduleSectionViewModel) {
        // Clearing first keeps a recycled row from showing the previous section's title while
        // formatting runs.
        titleView.text = null
        titleView.contentDescription = null

        // Cancelling the earlier job stops its late result from overwriting the item bound now.
        bindJob?.cancel()
        bindJob = backgroundScope.launch {
            // A null day yields the TBA text, which is how the TBA section gets its title.
            val (title, contentDescription) = dateFormatter.formatTime(
                dayStartZoned = viewModel.day)

            // Set the view data on the main thread.
            withContext(Dispatchers.Main) {
                titleView.text = title
                titleView.contentDescription = contentDescription
            }
        }
    }
}

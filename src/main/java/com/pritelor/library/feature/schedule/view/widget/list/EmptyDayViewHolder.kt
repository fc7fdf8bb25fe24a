package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import android.widget.TextView
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel

/**
 * Renders the empty-state message for a single day in the schedule list.
 *
 * Created by [EmptyDayViewHolderFactory].
 */
open class EmptyDayViewHolder(itemView: View) : ScheduleViewHolder<ScheduleEmptyDayViewModel>(itemView) {
    /**
     * Both views are looked up once, when the holder is built, so bind only sets text. A missing
     * id leaves findViewById null and fails construction.
     */
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_empty_day_title)
    protected open val subtitleView: TextView = itemView.findViewById(R.id.tv_empty_day_subtitle)

    override fun bind(item: ScheduleEmptyDayViewModel) {
        titleView.text = item.title
        subtitleView.text = item.subtitle
    }
}

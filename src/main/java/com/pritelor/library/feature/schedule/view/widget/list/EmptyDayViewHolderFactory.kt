/*
 * Builds the row for an empty schedule day. getViewModelClasses names the view model type it
 * handles. createViewHolder inflates the empty-day layout and wraps it in an EmptyDayViewHolder,
 * whose bind later copies the item's title and subtitle into the two text views.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/**
 * Factory for creating [EmptyDayViewHolder] instances for empty schedule days.
 *
 * Inflates `empty_day_row.xml`.
 */
class EmptyDayViewHolderFactory : ScheduleViewHolderFactory {

    /**
     * Lists only DefaultScheduleEmptyDayViewModel, so other ScheduleEmptyDayViewModel types are
     * not named here.
     */
    override fun getViewModelClasses(): List<KClass<out ScheduleViewModel>> = listOf(
        DefaultScheduleEmptyDayViewModel::class
    )

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionCallback: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {
        // Taking the inflater from the parent's context applies that context's theme to the row.
        val inflater = LayoutInflater.from(parent.context)
        // With attachToRoot false, the row's layout params are resolved against the parent, but
        // the view is not added to it here.
        val view = inflater.inflate(R.layout.empty_day_row, parent, false)
        return EmptyDayViewHolder(view)
    }
}

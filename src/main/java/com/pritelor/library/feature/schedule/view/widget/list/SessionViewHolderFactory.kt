/*
 * Builds session rows for the schedule list. It reports ScheduleSessionViewModel as the single
 * model class it handles and, on request, inflates session_row for the parent and wraps it in a
 * SessionViewHolder. The formatter, action recycler, click callback and scope given to
 * createViewHolder are passed unchanged to each holder it makes.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel

import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/**
 * Creates and returns a [SessionViewHolder] for [ScheduleSessionViewModel] items
 */
class SessionViewHolderFactory : ScheduleViewHolderFactory {

    /**
     * Built once per factory, so getViewModelClasses returns the same single-entry list on every
     * call.
     */
    private val modelClasses = listOf(
        ScheduleSessionViewModel::class
    )


    override fun getViewModelClasses(): List<KClass<ScheduleSessionViewModel>> {
        return modelClasses
    }


    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionModelOnClick: ((model: ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {

        // create the row
        val row = LayoutInflater.from(parent.context).inflate(
            R.layout.session_row,
            parent,
            false
        )
        // The row was inflated with attachToRoot set to false, so it is not yet added to parent
        // when the holder receives it.
        return SessionViewHolder(
            row,
            dateFormatter,
            actionViewRecycler,
            actionModelOnClick,
            backgroundScope
        )
    }

}

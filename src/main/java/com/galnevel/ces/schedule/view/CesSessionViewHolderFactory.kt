/*
 * Plugs the custom session row into the schedule list. It declares the view model class it
 * handles, and it inflates the row layout into a CesSessionViewHolder, passing the list's
 * formatter, recycler, click callback and background scope straight through.
 */
package com.galnevel.ces.schedule.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galnevel.ces.R
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactory
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

class CesSessionViewHolderFactory : ScheduleViewHolderFactory {

    /**
     * Built once per factory, so getViewModelClasses returns the same list each time.
     */
    private val kClasses = listOf(ScheduleSessionViewModel::class)

    override fun getViewModelClasses(): List<KClass<out ScheduleViewModel>> = kClasses

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionOnClick: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {
        // attachToRoot is false because the list attaches the row itself. The parent is passed
        // only so that the layout params resolve against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ces_session_row, parent, false)
        return CesSessionViewHolder(view, dateFormatter, actionViewRecycler, actionOnClick, backgroundScope)
    }
}

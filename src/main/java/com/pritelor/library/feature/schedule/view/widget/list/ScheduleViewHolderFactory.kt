/*
 * Declares a source of schedule row view holders that names the view model classes it can serve,
 * so one source can build holders for several kinds of row.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

interface ScheduleViewHolderFactory {
    fun getViewModelClasses(): List<KClass<out ScheduleViewModel>>

    /**
     * Every dependency comes from the caller, so all holders share the given formatter and
     * background scope.
     */
    fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((model: ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel>
}

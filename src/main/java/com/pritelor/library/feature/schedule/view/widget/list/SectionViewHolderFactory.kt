/*
 * Builds the header row holder for both day and TBA sections. It claims the two section view model
 * classes and inflates one layout for either. Each class still gets its own view type from the
 * registry, but both resolve to this factory and produce the same kind of holder.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TbaSectionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

class SectionViewHolderFactory : ScheduleViewHolderFactory {
    /**
     * The same fixed list is returned on every call, so registering this factory always adds these
     * two classes in this order.
     */
    private val viewModelClasses: List<KClass<out ScheduleSectionViewModel>> =
        listOf(DaySectionViewModel::class, TbaSectionViewModel::class)

    override fun getViewModelClasses()
        : List<KClass<out ScheduleSectionViewModel>> {
        return viewModelClasses
    }

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((model: ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {
        val inflater = LayoutInflater.from(parent.context)
        // Passing the parent with false lets the row take the parent's layout params without being
        // attached, leaving attachment to the caller.
        val view = inflater.inflate(R.layout.section_day_row, parent, false)
        // The holder gets the shared formatter and background scope, which it uses to format
        // section titles off the main thread.
        return SectionViewHolder(view, dateFormatter, backgroundScope)
    }
}

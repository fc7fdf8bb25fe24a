/*
 * Converts a DefaultScheduleSessionItem into a ScheduleSessionViewModel by copying its id, name,
 * times and venue and attaching the enclosing section and the item's actions.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel

open class SessionViewModelTransformer : ScheduleItemViewModelTransformer<DefaultScheduleSessionItem, ScheduleSessionViewModel> {
    /**
     * ScheduleViewModelTransformer routes items of exactly this class here.
     */
    override val inputClass = DefaultScheduleSessionItem::class

    override fun transform(
            item: DefaultScheduleSessionItem,
            sectionViewModel: ScheduleSectionViewModel,
            actions: Map<ActionType, ActionModel>?
    ) = ScheduleSessionViewModel(
            item.id,
            item.name,
            item.start,
            item.end,
            false,
            item.venue,
            actions.orEmpty(),
            sectionViewModel
    )
}

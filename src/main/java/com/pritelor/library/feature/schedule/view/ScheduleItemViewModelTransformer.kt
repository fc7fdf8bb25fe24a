package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlin.reflect.KClass

/**
 *
 * This interface declares a schedule item transformer.
 *
 * The responsibility of this class is to translate a schedule domain item into a view model of the following
 * form:
 *
 * [In] -> [Out]
 *
 * The rules of this translation are in the [transform] method.
 *
 */
interface ScheduleItemViewModelTransformer<In : ScheduleItem, out Out : ScheduleViewModel> {

    /**
     *
     * Performs a transformation of the schedule domain item into a specific view model item
     *
     * @param item the [ScheduleItem] object to transform
     * @param sectionViewModel the [ScheduleSectionViewModel] that this item will be placed in
     * @param actionsModel the [ActionModel]s of the item, keyed by [ActionType]
     *
     */
    fun transform(item: In, sectionViewModel: ScheduleSectionViewModel, actionsModel: Map<ActionType, ActionModel>?): Out

    /**
     *
     * Gets the [KClass] that this transformer consumes.
     *
     */
    val inputClass: KClass<In>
}

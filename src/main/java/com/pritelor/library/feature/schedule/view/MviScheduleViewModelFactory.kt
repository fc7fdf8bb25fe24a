package com.pritelor.library.feature.schedule.view

import androidx.lifecycle.ViewModel
import com.pritelor.actions.ActionComponent
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.mvi.model.MviViewModelFactory

/**
 *
 * Factory that creates a [MviScheduleViewModel]
 *
 * @param actionComponent the [ActionComponent]
 * @param scheduleAppComponent the [ScheduleAppComponent]
 * @param transformer the [ScheduleViewModelTransformer]
 *
 */
open class MviScheduleViewModelFactory(
        protected open val actionComponent: ActionComponent,
        protected open val scheduleAppComponent: ScheduleAppComponent,
        protected open val transformer: ScheduleViewModelTransformer) : MviViewModelFactory() {

    /**
     *
     * Creates an instance of a ViewModel from the specified [Class].
     *
     * @param clazz the [Class] to create
     * @return the resulting ViewModel
     *
     * @throws IllegalArgumentException If the [ViewModel] is not supported.
     *
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(clazz: Class<T>): T {
        // Matches the exact class only: asking for DefaultMviScheduleViewModel or any other class
        // throws. The unchecked cast holds because the requested T is MviScheduleViewModel, a
        // supertype of the instance built.
        return when (clazz) {
            MviScheduleViewModel::class.java -> DefaultMviScheduleViewModel(actionComponent, scheduleAppComponent, transformer) as T
            else -> throw IllegalArgumentException("Unknown ViewModel $clazz")
        }
    }
}

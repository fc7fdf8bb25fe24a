/*
 * Extends ScreenComponent with what a schedule screen needs: row view-holder factories, a theme
 * and a transformer. It also adds factory methods for the empty-state view and the view model.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.empty.ScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.mvi.model.MviViewModelFactory
import com.pritelor.screen.ScreenComponent

interface ScheduleScreenComponent : ScreenComponent {
    val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry
    val scheduleTheme: ScheduleTheme
    val viewModelTransformer: ScheduleViewModelTransformer

    /**
     * The default implementation returns a new object from each create call.
     */
    fun createEmptyViewBuilder(): ScheduleEmptyViewBuilder
    fun createViewModelFactory(): MviViewModelFactory
}

package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import com.pritelor.mvi.model.MviViewModel

/**
 *
 * MVI View Model for the Schedule
 *
 * @param scheduleAppComponent the [ScheduleAppComponent]
 * @param transformer the [ScheduleViewModelTransformer]
 *
 */
abstract class MviScheduleViewModel(
        protected val scheduleAppComponent: ScheduleAppComponent,
        protected val transformer: ScheduleViewModelTransformer
) : MviViewModel<MviScheduleIntent, ScheduleViewState, PartialScheduleViewState>()

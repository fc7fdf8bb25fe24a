/*
 * Contract for an Rx transformer that turns each emitted list of schedule items into a list of
 * event days.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.EventDay
import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem
import io.reactivex.ObservableTransformer

interface AllDaysUseCase: ObservableTransformer<List<TemporalScheduleItem>, List<EventDay>>

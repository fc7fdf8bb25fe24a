/*
 * Turns schedule item lists into page lists, and is also a ScheduleUseCase.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import io.reactivex.ObservableTransformer

interface PagesUseCase : ScheduleUseCase, ObservableTransformer<List<ScheduleItem>, List<Page>>

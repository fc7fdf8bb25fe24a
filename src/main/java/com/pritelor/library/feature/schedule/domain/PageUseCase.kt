/*
 * Turns a stream of schedule item lists into a stream of pages.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import io.reactivex.ObservableTransformer

interface PageUseCase : ObservableTransformer<List<ScheduleItem>, Page>

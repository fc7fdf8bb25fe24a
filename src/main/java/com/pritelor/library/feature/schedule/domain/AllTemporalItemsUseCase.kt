/*
 * Contract for observing the full list of temporal schedule items as a stream.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem
import io.reactivex.Observable

interface AllTemporalItemsUseCase {
    fun observeTemporalItems(): Observable<List<TemporalScheduleItem>>;
}

/*
 * Passes the schedule list stream through unchanged, so items stay as they are wherever an
 * augmenter is required.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource

class DefaultScheduleListAugmenter : ScheduleListAugmenter {
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> = upstream
}

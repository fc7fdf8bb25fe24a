/*
 * Transforms a stream of schedule item lists into another stream of item lists.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import io.reactivex.ObservableTransformer

interface ScheduleListAugmenter : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>> {
}

/*
 * Transforms schedule item lists; filterName stays null unless an implementation supplies one.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import io.reactivex.ObservableTransformer

interface ScheduleListFilter : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>> {
    val filterName: String? get() = null
}

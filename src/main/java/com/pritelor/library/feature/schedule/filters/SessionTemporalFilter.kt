/*
 * Temporal filter over schedule items: it takes its title from ScheduleSemantics and the shared
 * item stream, whose element type is re-cast to the one TemporalFilter expects; its name is a
 * fixed string.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.domain.TemporalFilter
import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

/**
 * Session temporal filter
 */
class SessionTemporalFilter(semantics: ScheduleSemantics, temporalFilterableSource: Observable<List<TemporalScheduleItem>>) :
    TemporalFilter(semantics.temporalFilterTitle, temporalFilterableSource.cast()) {

    private val filterName = "SessionTemporalFilter"

    override val name: String get() {
        return filterName
    }
}

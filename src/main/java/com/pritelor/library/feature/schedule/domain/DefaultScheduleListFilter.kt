/*
 * Marks schedule items against the current filter predicate: each combined emission of the item
 * list and the latest predicate keeps matching Filterable items as they are, wraps non-matching
 * ones in FilteredScheduleItemDelegate, and drops items that are not Filterable.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.filters.domain.Filterable
import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.schedule.domain.model.FilteredScheduleItemDelegate
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.cast

open class DefaultScheduleListFilter(sessionFiltersUseCase: FiltersUseCase) : ScheduleListFilter {
    protected open val filtersUseCase: FiltersUseCase = sessionFiltersUseCase
    override val filterName get() = filtersUseCase.filterId
    /**
     * Nothing is emitted until both upstream and the predicate stream have emitted once, and a new
     * predicate re-applies to the last item list.
     */
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
            Observables.combineLatest(upstream, filtersUseCase.observePredicates())
                    .map { (items, predicate) ->
                        items.map {
                            when (it) {
                                is Filterable -> if (predicate(it)) it else FilteredScheduleItemDelegate(it)
                                else -> null
                            }
                        }.filterNotNull()
                    }
                    .cast<List<ScheduleItem>>()
}

/*
 * Assembles schedule filtering: one shared stream of temporal items is both the set of items to be
 * filtered and the source of the temporal filter, alongside venue and session category filters
 * built from their own use cases.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.domain.AbstractFiltersUseCase
import com.pritelor.library.feature.filters.domain.Filter
import com.pritelor.library.feature.filters.domain.Filterable
import com.pritelor.library.feature.schedule.domain.AllSessionCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.AllVenueCategoriesUseCase
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

/**
 * Session filters use case
 */

open class SessionFiltersUseCase(
    filterId: String,
    protected open val allTemporalItemsUseCase: AllTemporalItemsUseCase,
    protected open val allSessionCategoriesUseCase: AllSessionCategoriesUseCase,
    protected open val allVenueCategoriesUseCase: AllVenueCategoriesUseCase,
    protected open val semantics: ScheduleSemantics
) : AbstractFiltersUseCase(filterId) {

    /**
     * replay(1).autoConnect() subscribes upstream once, on the first subscriber, and hands the
     * latest list to every later one, so observeFilterables and SessionTemporalFilter share one
     * load; lazy defers building it to first use.
     */
    private val allItems by lazy { allTemporalItemsUseCase.observeTemporalItems().replay(1).autoConnect() }

    override fun observeFilterables(): Observable<List<Filterable>> {
        return allItems.cast()
    }

    /**
     * Filters are listed temporal, venue, then session category, and each call builds new
     * instances.
     */
    override fun createFilters(): MutableList<Filter<*, *>> {
        return mutableListOf(
            SessionTemporalFilter(semantics, allItems),
            VenueCategoryFilter(semantics, allVenueCategoriesUseCase),
            SessionCategoryFilter(semantics, allSessionCategoriesUseCase)
        )
    }
}

/*
 * Contract for a filter set identified by filterId. It stores values, exposes the filters and
 * their source data, and streams values, change flags and combined predicates for filtering items.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable

interface FiltersUseCase {

    val filterId: String

    fun setValues(values: List<FilterValue<*>>)

    fun observePredicates(): Observable<(Filterable) -> Boolean>

    fun buildPredicate(currentValues: List<*>): (Filterable) -> Boolean

    fun observeValues(): Observable<List<*>>

    fun getFilters(): List<Filter<*, *>>

    fun observeChanged(): Observable<Boolean>

    fun observeFilterables(): Observable<List<Filterable>>

    fun observeSourceData(): Observable<List<*>>
}

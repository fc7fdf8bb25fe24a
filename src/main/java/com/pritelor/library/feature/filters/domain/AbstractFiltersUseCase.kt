/*
 * Implements the filter-set workflow on top of a FilterRepository and the filters a subclass
 * builds in createFilters. Values go to the repository through setValues and come back through
 * observeValues. Each value list is matched to filters by position, in getFilters order, to build
 * one combined predicate.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.data.DefaultFilterRepository
import com.pritelor.library.feature.filters.data.FilterRepository
import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable

abstract class AbstractFiltersUseCase(
    override val filterId: String,
    private val filterRepo: FilterRepository = DefaultFilterRepository(filterId)
) : FiltersUseCase {

    /**
     * Subclasses may override this to replace the repository that was passed in or built from
     * filterId.
     */
    protected open val filterRepository: FilterRepository
        get() = filterRepo

    override fun setValues(values: List<FilterValue<*>>) {
        filterRepository.saveValues(values)
    }

    // Combines the predicates of all filters, each with its own value, into one that requires all of them
    override fun buildPredicate(currentValues: List<*>): (Filterable) -> Boolean {
        // Needs at least one filter, since reduce throws on an empty list, and needs at least as
        // many values as there are filters.
        return getFilters()
            .mapIndexed { index, f -> f.createPredicate(currentValues[index]) }
            .reduce { acc, predicate -> { value: Filterable -> acc(value) && predicate(value) } }
    }

    override fun observeValues(): Observable<List<*>> {
        // Each filter's name and selectedValues go to the repository. Repeated equal lists are
        // dropped.
        return filterRepository.getValues(getFilters().map { FilterValue(it.name, it.selectedValues) })
            .distinctUntilChanged()
    }

    override fun getFilters(): List<Filter<*, *>> {
        // createFilters runs on every call. When names repeat, only the first filter with that
        // name is kept.
        return createFilters().distinctBy { it.name }
    }

    protected abstract fun createFilters(): List<Filter<*, *>>

    override fun observeChanged(): Observable<Boolean> {
        // Emits true whenever the stored values differ from the filters' selectedValues, compared
        // as whole lists in filter order.
        return observeValues().map { it != getFilters().map { it.selectedValues } }
    }

    override fun observeSourceData(): Observable<List<*>> {
        // Emits nothing until every filter's sourceData has emitted, then emits their latest
        // values in filter order.
        return Observable
            .combineLatest(
                getFilters().map { it.sourceData },
                { it.toList() }
            )
    }

    override fun observePredicates(): Observable<(Filterable) -> Boolean> {
        return observeValues().map { buildPredicate(it) }
    }
}

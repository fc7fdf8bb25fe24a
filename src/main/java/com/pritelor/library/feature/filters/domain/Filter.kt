package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.types.FilterType
import io.reactivex.Observable

/**
 * Central domain object holding the state of a particular filter
 *
 * This domain is responsible for realizing the [FilterType]'s selected values in
 * to a predicate over [Filterable] items.
 */
interface Filter<D, S> {
    val type: FilterType

    val name: String

    val title: String

    val sourceData: Observable<D>

    val selectedValues: S

    /**
     * Implementations let every item pass when values is not the type they expect.
     */
    fun createPredicate(values: Any?): (Filterable) -> Boolean
}

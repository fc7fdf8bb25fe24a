/*
 * Declares how filter use cases are registered and how semantics, use cases and view factories are
 * looked up by filter id or type.
 */
package com.pritelor.library.feature.filters

import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.FilterViewFactory
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics

interface FilterRegistry {
    fun register(
        filtersUseCase: FiltersUseCase
    )

    fun setSemantics(
        filterId: String,
        semantics: FilterSemantics
    )

    fun getSemantics(
        filterId: String?
    ): FilterSemantics

    /**
     * Returns null when no use case is registered under filterId.
     */
    fun getUseCase(
        filterId: String
    ): FiltersUseCase?

    fun getViewFactory(
        filterType: String?
    ): FilterViewFactory
}

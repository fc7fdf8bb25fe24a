/*
 * Keeps filter use cases, semantics and view factories in string-keyed mutable maps and looks them
 * up by filter id or type. Semantics and view-factory lookups never return null: a missing or null
 * key falls back to a default that is built lazily, once per registry. Use-case lookups return
 * null when nothing is registered.
 */
package com.pritelor.library.feature.filters

import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.DefaultFilterViewFactory
import com.pritelor.library.feature.filters.view.FilterViewFactory
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics

open class DefaultFilterRegistry : FilterRegistry {

    protected open val useCases: MutableMap<String, FiltersUseCase> =
        mutableMapOf<String, FiltersUseCase>()
    protected open val viewFactories: MutableMap<String, FilterViewFactory> =
        mutableMapOf<String, FilterViewFactory>()
    protected open val semantics: MutableMap<String, FilterSemantics> =
        mutableMapOf<String, FilterSemantics>()
    protected open val defaultFactory by lazy { DefaultFilterViewFactory() }
    protected open val defaultSemantics by lazy { FilterSemantics() }

    /**
     * Keyed by the use case's own filterId, so registering a second use case with the same id
     * replaces the first.
     */
    override fun register(
        filtersUseCase: FiltersUseCase
    ) = useCases.set(filtersUseCase.filterId, filtersUseCase)

    override fun getSemantics(filterId: String?) = semantics[filterId] ?: defaultSemantics
    override fun getUseCase(filterId: String) = useCases[filterId]
    override fun getViewFactory(filterType: String?) = viewFactories[filterType] ?: defaultFactory
    override fun setSemantics(
        filterId: String,
        semantics: FilterSemantics
    ) = this.semantics.set(filterId, semantics)
}

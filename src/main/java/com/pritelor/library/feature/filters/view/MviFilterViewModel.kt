/*
 * Turns filter intents into partial view states for an MVI loop. Initialize selects a
 * FiltersUseCase from the registry by filter id and streams the filter models together with the
 * filterable data. Update, Reset and Apply each emit one partial state that depends on that stored
 * use case, so Initialize must run first. Without it, Update and Reset emit errors and Apply's
 * save does nothing. The loop starts from the Loading intent and FilterViewState(true).
 */
package com.pritelor.library.feature.filters.view

import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.data.model.FilterValue
import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.intent.MviFilterIntent
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import com.pritelor.library.feature.filters.view.state.FilterViewState
import com.pritelor.library.feature.filters.view.state.PartialFilterViewState
import com.pritelor.mvi.model.MviViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

open class MviFilterViewModel(
    protected open val filtersAppComponent: FiltersAppComponent,
    protected open val transformer: FilterViewModelTransformer
) : MviViewModel<MviFilterIntent, FilterViewState, PartialFilterViewState>() {

    /**
     * Only loadFilters sets this. It is null until an Initialize names a registered id, and it
     * becomes null again when the id is null or unknown.
     */
    protected open var useCase: FiltersUseCase? = null

    override fun getInitialIntent(): MviFilterIntent = MviFilterIntent.Loading

    override fun getInitialState(): FilterViewState = FilterViewState(true)

    override fun mapIntent(intent: MviFilterIntent): Observable<PartialFilterViewState> {
        return when (intent) {
            is MviFilterIntent.Initialize -> loadFilters(intent)
            is MviFilterIntent.Update -> updateFilter(intent)
            is MviFilterIntent.UpdateState -> updateFilterState(intent)
            is MviFilterIntent.Apply -> applyFilter()
            is MviFilterIntent.Loading -> Observable.just<PartialFilterViewState>(PartialFilterViewState.Loading())
            is MviFilterIntent.Reset -> resetFilters()
        }
    }

    protected open fun loadFilters(intent: MviFilterIntent.Initialize): Observable<PartialFilterViewState> {
        // Re-initializing with the current id emits nothing, so the running stream continues. When
        // no use case is set and the intent's id is null, both sides are null and this also
        // returns empty.
        if (useCase?.filterId == intent.filterId) {
            // Same filter id as current, do nothing.
            return Observable.empty()
        }
        useCase = intent.filterId?.let { filtersAppComponent.registry.getUseCase(it) }
        // The property is an open var, so it is copied to a local that the lambdas below can use
        // as non-null.
        val useCase = this.useCase
        return if (useCase != null) {
            // Re-runs the mapping whenever either the filter models or the filterable data emit.
            Observables.combineLatest(transformer.transformFilters(useCase), useCase.observeFilterables())
                    .map { (filterList, dataList) ->
                        val filterValues = filterList.map { it.currentValue }
                        // The predicate is built from every filter's current value, in filter
                        // order.
                        val predicate = useCase.buildPredicate(
                                filterValues)
                        val unfilteredCount = dataList.size
                        // Example: with 10 items of which 3 pass the predicate, unfilteredCount is
                        // 10 and filteredCount is 3.
                        val filteredCount = dataList.filter(predicate).size
                        val filteredDataList = dataList
                        val dataVM = FilterDataViewModel(filterList, unfilteredCount, filteredCount, filteredDataList)
                        PartialFilterViewState.InitialData(dataVM)
                    }.cast(PartialFilterViewState::class.java)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn { error -> PartialFilterViewState.Error(error) }
                    .startWith(PartialFilterViewState.Loading())
        } else {
            // An unknown id still yields a state, so the view receives an error instead of
            // silence.
            Observable.just(PartialFilterViewState.Error(Throwable("Use Case for filter id ${intent.filterId} not found.")))
        }
    }

    protected open fun updateFilter(intent: MviFilterIntent.Update): Observable<PartialFilterViewState> {
        val useCase = this.useCase
        return if (useCase != null) {
            // No count is computed here. The state carries the new value and a predicate builder,
            // which the reducer applies to the full list of current values.
            val partialState =
                    PartialFilterViewState.Count(intent.index,
                                                 intent.filterValue) { currentValues -> useCase.buildPredicate(currentValues) }
            Observable.just(partialState)
        } else {
            Observable.just(PartialFilterViewState.Error(Throwable("Use Case is null.")))
        }
    }

    protected open fun updateFilterState(intent: MviFilterIntent.UpdateState): Observable<PartialFilterViewState> {
        val partialState =
                PartialFilterViewState.UpdateFilterState(intent.index, intent.newState)
        return Observable.just(partialState)
    }

    protected open fun resetFilters(): Observable<PartialFilterViewState> {
        val useCase = this.useCase
        return if (useCase != null) {
            // mapNotNull skips filters that have no selectedValues, so this list can be shorter
            // than the filter list.
            val valueList = useCase.getFilters().mapNotNull { it.selectedValues }
            Observable.just(PartialFilterViewState.UpdateValues(valueList))
        } else {
            Observable.just(PartialFilterViewState.Error(Throwable("Use Case is null.")))
        }
    }

    protected open fun applyFilter(): Observable<PartialFilterViewState> {
        // The lambda reads useCase when it is called, not when it is created. If useCase is null
        // then, it saves nothing and returns Unit.
        val saveFunc =
                { currentFilters: List<FilterViewModel> ->
                    useCase?.let { useCase ->
                        val filterValueList =
                                currentFilters.map { FilterValue(it.name,
                                                                 it.currentValue) }
                        // Writes back each filter's name with its current value.
                        useCase.setValues(filterValueList)
                    }
                    Unit
                }
        return Observable.just(PartialFilterViewState.Apply(saveFunc))
    }
}

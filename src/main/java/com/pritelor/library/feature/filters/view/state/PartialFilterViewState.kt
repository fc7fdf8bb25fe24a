/*
 * Holds reducer steps, each of which turns the previous FilterViewState into the next one. Loading
 * and Error build a fresh state, so earlier data and the applied flag are dropped. The other steps
 * copy the previous state and replace one part. Count, UpdateFilterState and UpdateValues rewrite
 * the filter list by position and leave data null if nothing has been loaded yet.
 */
package com.pritelor.library.feature.filters.view.state

import com.pritelor.library.feature.filters.domain.Filterable
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import com.pritelor.mvi.model.MviPartialState
import java.io.Serializable

sealed class PartialFilterViewState : MviPartialState<FilterViewState>(), Serializable {
    class Loading : PartialFilterViewState() {
        /**
         * Data and applied fall back to their defaults, so any previously loaded filters disappear
         * until InitialData arrives.
         */
        override fun reduce(previousState: FilterViewState): FilterViewState = FilterViewState(loading = true, error = null)
    }

    class InitialData(private val filterData: FilterDataViewModel) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState = previousState.copy(data = filterData, loading = false, error = null)
    }

    data class Count(
        private val filterIndex: Int,
        private val newValue: Any,
        private val filterPredicate: (List<*>) -> (Filterable) -> Boolean
    ) : PartialFilterViewState() {
        /**
         * newList is null only when data is null, and in that case the let block is skipped. The
         * `as List<*>` cast therefore always receives a real list. Example: countList holds 10
         * items and the predicate built from all current values matches 4 of them, so currentCount
         * becomes 4.
         */
        override fun reduce(previousState: FilterViewState): FilterViewState {
            val filterDataViewModel = previousState.data
            val newList: List<FilterViewModel>? = filterDataViewModel?.filters?.mapIndexed { index, filterViewModel ->
                if (index == filterIndex) {
                    // valueUpdated is set to false here, while UpdateValues sets it to true.
                    filterViewModel.copy(currentValue = newValue, valueUpdated = false)
                } else {
                    filterViewModel
                }
            }

            // Recount the items that match the updated filter values
            val newFilterDataViewModel = filterDataViewModel?.let { filterDataViewModelInner ->
                filterDataViewModelInner.copy(
                    filters = newList ?: filterDataViewModelInner.filters,
                    currentCount = filterDataViewModelInner.countList.filter(
                        filterPredicate(newList?.map { it.currentValue } as List<*>)
                    ).size
                )
            }
            return previousState.copy(data = newFilterDataViewModel)
        }
    }

    class Apply(private val saveFunc: (List<FilterViewModel>) -> Unit) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // saveFunc runs only when data is loaded, but applied becomes true either way.
            previousState.data?.filters?.let { saveFunc(it) }
            return previousState.copy(applied = true)
        }
    }

    data class UpdateFilterState(private val index: Int, private val newState: Any) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            val filterDataViewModel = previousState.data
            val newList: List<FilterViewModel>? = filterDataViewModel?.filters?.mapIndexed { mappedIndex, filterViewModel ->
                if (mappedIndex == index) {
                    // Only the state field changes; currentValue and currentCount stay as they
                    // were.
                    filterViewModel.copy(state = newState)
                } else {
                    filterViewModel
                }
            }

            val newFilterDataViewModel = filterDataViewModel?.let { it.copy(filters = newList ?: it.filters) }
            return previousState.copy(data = newFilterDataViewModel)
        }
    }

    data class UpdateValues(private val newValues: List<Any>) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            val filterDataViewModel = previousState.data

            // newValues is read by filter position. A shorter list throws
            // IndexOutOfBoundsException, and any extra entries are ignored. currentCount is not
            // recomputed here.
            val newList: List<FilterViewModel>? = filterDataViewModel?.filters?.mapIndexed { mappedIndex, filterViewModel ->
                filterViewModel.copy(currentValue = newValues[mappedIndex], valueUpdated = true)
            }

            val newFilterDataViewModel = filterDataViewModel?.let { it.copy(filters = newList ?: it.filters) }

            return previousState.copy(data = newFilterDataViewModel)
        }
    }

    data class Error(private val reason: Throwable) : PartialFilterViewState() {
        /**
         * Previous data is discarded along with the loading flag.
         */
        override fun reduce(previousState: FilterViewState): FilterViewState = FilterViewState(loading = false, error = reason)
    }
}

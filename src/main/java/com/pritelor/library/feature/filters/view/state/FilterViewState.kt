/*
 * Holds one immutable snapshot of the filters screen: the loading flag, the filter data, the error
 * and whether the filters were applied. The loading and applied flags are private and are read
 * through isLoading and isApplied().
 */
package com.pritelor.library.feature.filters.view.state

import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.schedule.view.state.MviDataState

data class FilterViewState(
    private val loading: Boolean = false,
    override val data: FilterDataViewModel? = null,
    override val error: Throwable? = null,
    private val applied: Boolean = false
) : MviDataState<FilterDataViewModel> {
    override val isLoading: Boolean get() {
        return loading
    }
    fun isApplied() = applied
}

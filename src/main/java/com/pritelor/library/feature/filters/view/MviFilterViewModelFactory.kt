package com.pritelor.library.feature.filters.view

import androidx.lifecycle.ViewModel
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.mvi.model.MviViewModelFactory

open class MviFilterViewModelFactory(
    protected open val filtersAppComponent: FiltersAppComponent,
    protected open val transformer: FilterViewModelTransformer
    ) : MviViewModelFactory() {
    /**
     * Creates a new instance of the given `Class`.
     *
     * @param modelClass a `Class` whose instance is requested
     * @param <T> The type parameter for the ViewModel.
     * @return a newly created ViewModel
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is an exact class match, so a subclass of MviFilterViewModel falls through to the
        // exception.
        if (modelClass == MviFilterViewModel::class.java) {
            // The unchecked cast holds because modelClass was just compared to this class.
            return MviFilterViewModel(filtersAppComponent, transformer) as T
        }
        throw IllegalArgumentException("Unknown ViewModel $modelClass")
    }


}

/*
 * Merges a FiltersUseCase's source-data stream and value stream into a list of FilterViewModel. A
 * new list is emitted whenever either stream emits. A filter appears only when both its data and
 * its value are present.
 */
package com.pritelor.library.feature.filters.view

import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

open class FilterViewModelTransformer {
    open fun transformFilters(useCase: FiltersUseCase): Observable<List<FilterViewModel>> {
        return Observables.combineLatest(useCase.observeSourceData(), useCase.observeValues()) {dataList, valueList ->
            val pairList = dataList.zip(valueList)
            // The i-th filter takes the i-th pair. For example, if the second value is still null,
            // only the first and third filters are emitted.
            useCase.getFilters().mapIndexedNotNull { index, filter ->
                if (pairList[index].first == null || pairList[index].second == null) {
                    // Filter is waiting for value
                    null
                } else {
                    // Both parts were checked as non-null above, so the !! here cannot throw.
                    FilterViewModel(filter.title,
                                    filter.type,
                                    filter.name,
                                    pairList[index].first!!,
                                    pairList[index].second!!)
                }
            }
        }
    }
}

/*
 * Holds the rows of a filter screen together with a maximum count, a current count and a list of
 * Filterable items.
 */
package com.pritelor.library.feature.filters.view.model

import com.pritelor.library.feature.filters.domain.Filterable

data class FilterDataViewModel(val filters: List<FilterViewModel>,
                               val maxCount: Int,
                               val currentCount: Int,

                               val countList: List<Filterable>)

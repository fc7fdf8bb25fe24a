/*
 * Contract for saving a filter's values and for observing them, seeded from given defaults.
 */
package com.pritelor.library.feature.filters.data

import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable

interface FilterRepository {

    fun saveValues(
        values: List<FilterValue<*>>
    )

    fun getValues(
        defaults: List<FilterValue<*>>
    ): Observable<List<*>>
}

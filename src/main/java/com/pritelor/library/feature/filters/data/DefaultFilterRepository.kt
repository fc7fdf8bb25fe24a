/*
 * Exposes a filter's values through one BehaviorSubject. Loads and saves both push into it, so a
 * subscriber first gets the latest list and then each change.
 */
package com.pritelor.library.feature.filters.data

import com.pritelor.library.feature.filters.data.local.FilterLocalDataSource
import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class DefaultFilterRepository(
    filterId: String,
    protected open val filterLocalDataSource: FilterLocalDataSource = FilterLocalDataSource(filterId)
) : FilterRepository {

    private var subject: BehaviorSubject<List<*>> = BehaviorSubject.create<List<*>>()

    override fun getValues(
        defaults: List<FilterValue<*>>
    ): Observable<List<*>> {
        // The data source emits synchronously here, so the subject already holds the loaded list
        // when it is returned. Each call loads again into the same subject that earlier callers
        // share.
        filterLocalDataSource.loadValues(defaults).subscribe {
            subject.onNext(it)
        }
        return subject
    }

    override fun saveValues(
        values: List<FilterValue<*>>
    ) {
        filterLocalDataSource.saveValues(values)
        subject.onNext(values.map { it.value })
    }
}

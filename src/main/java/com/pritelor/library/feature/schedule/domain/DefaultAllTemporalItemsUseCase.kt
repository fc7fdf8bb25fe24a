/*
 * Merges the item lists of every injected use case into one list: combineLatest waits until each
 * source has emitted once, then re-emits whenever any source changes, and each emission is
 * flattened, stripped of equal duplicates and sorted by comparator.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.cast

open class DefaultAllTemporalItemsUseCase(allTemporalItemUseCases: List<TemporalItemsUseCase>) : AllTemporalItemsUseCase {
    private val useCases: List<TemporalItemsUseCase> = allTemporalItemUseCases

    override fun observeTemporalItems(): Observable<List<TemporalScheduleItem>> {
        val collection = useCases.map { it.loadItems() }
        val observable = Observable.combineLatest(collection, Function { array: Array<Any> -> array.toList() })
        return observable.cast<List<List<TemporalScheduleItem>>>()
                .map { lists -> lists.flatten().distinct().sortedWith(comparator) }
    }

    /**
     * Ties on start fall back to the lowercased name, so "apple" comes before "Banana".
     */
    protected open val comparator: Comparator<TemporalScheduleItem> get() = compareBy({ it.start }, { it.name.lowercase() })
}

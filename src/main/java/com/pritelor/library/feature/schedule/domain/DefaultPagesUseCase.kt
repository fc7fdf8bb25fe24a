/*
 * Feeds one upstream stream of item lists to every page use case and combines their latest pages
 * into a list in the same order.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

open class DefaultPagesUseCase(pageUseCases: List<PageUseCase>) : PagesUseCase {
    open val pageUseCases: List<PageUseCase> = pageUseCases

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<Page>> {
        // autoConnect subscribes upstream only once every page use case has subscribed, and only
        // once in total.
        val source = upstream.publish().autoConnect(pageUseCases.size)
        val collection = pageUseCases.map { source.compose(it) }
        return Observable.combineLatest(collection, Function { array -> array.map { it as Page } })
    }
}

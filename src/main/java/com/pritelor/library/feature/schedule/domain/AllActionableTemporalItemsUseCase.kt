/*
 * Wraps another AllTemporalItemsUseCase, passing its item lists through the ActionsUseCase
 * transformer so subscribers get items with their actions attached and kept current.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem

import io.reactivex.Observable

internal class AllActionableTemporalItemsUseCase(
    private val actionsUseCase: ActionsUseCase,
    private val allTemporalItemsUseCase: AllTemporalItemsUseCase
) : AllTemporalItemsUseCase {
    override fun observeTemporalItems(): Observable<List<TemporalScheduleItem>> {
        return allTemporalItemsUseCase
            .observeTemporalItems()
            .compose(actionsUseCase)
    }
}

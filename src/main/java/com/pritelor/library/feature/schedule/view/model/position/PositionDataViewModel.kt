/*
 * Current page, day and per-page schedule positions, plus an optional pending scroll update.
 */
package com.pritelor.library.feature.schedule.view.model.position

data class PositionDataViewModel(
    val pagePosition: PositionViewModel.Page,
    val dayPosition: PositionViewModel.Day,
    val schedulePositions: List<PositionViewModel.Schedule>,
    val update: PositionUpdate<*>? = null
)

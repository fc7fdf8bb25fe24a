/*
 * Three kinds of position (day, schedule item and page), each with a nullable index and day; a
 * schedule position also records its page.
 */
package com.pritelor.library.feature.schedule.view.model.position

import org.threeten.bp.ZonedDateTime

sealed class PositionViewModel {

    abstract val index: Int?

    abstract val day: ZonedDateTime?

    data class Day(override val index: Int?, override val day: ZonedDateTime?) : PositionViewModel()
    data class Schedule(override val index: Int?, val pageIndex: Int, override val day: ZonedDateTime?) : PositionViewModel()
    data class Page(override val index: Int?, override val day: ZonedDateTime?) : PositionViewModel()
}

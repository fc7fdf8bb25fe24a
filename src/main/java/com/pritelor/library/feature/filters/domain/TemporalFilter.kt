/*
 * Filters time-based items by a window of minutes within the day. sourceData turns the items'
 * start and end times into the span they cover, snapped to half-hour slots. createPredicate keeps
 * items whose start and end fall inside the selected window. The default selection is the full
 * day, 0..1440.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.types.FilterType
import io.reactivex.Observable
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit.DAYS
import org.threeten.bp.temporal.ChronoUnit.MINUTES
import kotlin.math.ceil

abstract class TemporalFilter(
    override val title: String,
    protected open val temporalFilterableSource: Observable<List<TemporalFilterable>>
) : Filter<IntRange, IntRange> {
    companion object {
        /**
         * Slots are 30 minutes long, so 48 slots span 1440 minutes, one day.
         */
        private const val MINUTES_PER_INDEX = 30
        private const val MINUTES_PER_DAY = 1440
        private const val MINIMUM_INDEX = 0
        private const val MAXIMUM_INDEX = 48
    }

    override val type: FilterType
        get() = FilterType.TemporalFilterType

    // Range in minutes of the day, rounded out to half-hour slots, covered by all items
    override val sourceData: Observable<IntRange>
        get() = temporalFilterableSource
            .map {
                it.mapNotNull { filterable ->
                    val startOfDay = filterable.start.truncatedTo(DAYS)
                    startOfDay?.let {
                        // The start rounds down to a slot and the end rounds up. For example,
                        // 09:40 gives slot 19 (570 min), and 17:10 gives 1030/30 ≈ 34.3, so slot
                        // 35 (1050 min).
                        val startIdx = (MINUTES.between(startOfDay, filterable.start) / MINUTES_PER_INDEX).toInt()
                        val endIdx = ceil((MINUTES.between(startOfDay, filterable.end) / MINUTES_PER_INDEX.toDouble())).toInt()
                        Pair(startIdx, endIdx)
                    }
                }
            }
            .map { minMaxList ->
                val min = (minMaxList.map { it.first }.minOrNull() ?: MINIMUM_INDEX) * MINUTES_PER_INDEX
                // An empty item list gives 0..1440. An end past midnight is capped at 1440.
                val max = Math.min((minMaxList.map { it.second }.maxOrNull() ?: MAXIMUM_INDEX) * MINUTES_PER_INDEX, MINUTES_PER_DAY)
                min..max
            }

    // Selected bounds per day are cached, keyed by the item's day
    override fun createPredicate(values: Any?): (Filterable) -> Boolean {
        // Both maps are shared by every call of this one predicate. Since values is fixed, each
        // entry depends only on the item's day.
        val starts = mutableMapOf<ZonedDateTime, ZonedDateTime>()
        val ends = mutableMapOf<ZonedDateTime, ZonedDateTime>()
        return { filterable ->
            if (values !is IntRange || filterable !is TemporalFilterable) {
                true
            } else {
                val startDateTime = filterable.start
                val endDateTime = filterable.end
                val earliestTimeSelected = starts.getOrPut(filterable.day, { filterable.day.plusMinutes(values.first.toLong()) })
                val latestTimeSelected = ends.getOrPut(filterable.day, { filterable.day.plusMinutes(values.last.toLong()) })

                // Rejects items that start before the lower bound, and items that end after the
                // upper bound unless that bound is 1440. For example, with 540..1020 and day at
                // midnight, 08:30–10:00 and 09:00–18:00 both fail, while 09:00–17:00 passes.
                !((!earliestTimeSelected.isBefore(startDateTime) && !earliestTimeSelected.isEqual(startDateTime)) || (!latestTimeSelected.isAfter(endDateTime) &&
                        !latestTimeSelected.isEqual(endDateTime) &&
                        values.last < selectedValues.last))
            }
        }
    }

    /**
     * The full day, used as the default and as the cap that turns off the end check.
     */
    override val selectedValues: IntRange
        get() = range

    private val range = 0..MINUTES_PER_DAY
}

/*
 * Turns each emitted list of schedule items into a continuous run of calendar days, each flagged
 * by whether any item falls on it; apply collects the distinct item days and toEventDays fills the
 * gaps between the first and last of them.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.DefaultEventDay
import com.pritelor.library.feature.schedule.domain.model.EventDay
import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import org.threeten.bp.ZonedDateTime

open class DefaultAllDaysUseCase(): AllDaysUseCase  {


    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<EventDay>> {

        return  upstream
          .map { temporalItems ->
              val dayList = temporalItems
                .map { item-> item.day }
                .toSet()
              toEventDays(dayList)
          }
    }

    /**
     * Example: days collected as Mon then Wed give Mon true, Tue false, Wed true; an empty
     * collection gives an empty list.
     */
    protected open fun toEventDays(dayList: Collection<ZonedDateTime>): List<EventDay> {

        val minDay = dayList.firstOrNull()
        val maxDay = dayList.lastOrNull()
        val hashDays = HashSet(dayList)



        return if(minDay!= null && maxDay!= null) {
            // Every day from minDay up to and including maxDay
            object : Iterable<ZonedDateTime> {
                override fun iterator(): Iterator<ZonedDateTime> = object : Iterator<ZonedDateTime> {
                    private var current: ZonedDateTime = minDay

                    override fun hasNext(): Boolean = current <= maxDay

                    override fun next(): ZonedDateTime {
                        val day = current
                        current = current.plusDays(1)
                        return day
                    }
                }
            }.map {
                 // Matching uses ZonedDateTime equality, so a day counts only if its value matches
                 // an item day exactly, zone included.
                 DefaultEventDay(it, hashDays.contains(it))
            }
        }else{
            listOf()
        }
    }
}
